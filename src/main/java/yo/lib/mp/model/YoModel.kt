/*
 * Holds one billing factory, null until set; setting it again replaces it.
 */
package yo.lib.mp.model

import main.BillingServiceFactory

object YoModel {
    var billingServiceFactory: BillingServiceFactory? = null
        private set

    fun setBillingServiceFactory(factory: BillingServiceFactory) {
        billingServiceFactory = factory
    }
}

/*
 * An empty type that YoModel stores and hands out.
 */
package main

class BillingServiceFactory

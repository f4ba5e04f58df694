/*
 * Tags a village with one of two regions, WEST or RUSSIA.
 */
package app.village

class VillageStyle(val region: Region) {
    enum class Region { WEST, RUSSIA }
}

package solvilia.country

/**
 * A country by its ISO3 id and its name in some locale; the extensions add the list and the flag.
 */
class Country(val id: String, val name: String) {
    companion object
}

package solvilia.country.extension

import solvilia.country.Country
import solvilia.country.R
import java.util.Locale

// Resolves the drawable named after the lowercased id, or R.drawable.none if there is none.
val Country.image: Int
    get() {
        return try {
            val field = R.drawable::class.java.getField(id.lowercase(Locale.ROOT))
            field.getInt(null)
        } catch (exception: NoSuchFieldException) {
            R.drawable.none
        }
    }

fun Country.Companion.all(locale: Locale = Locale.getDefault()): List<Country> =
    Locale.getISOCountries().map {
        // Country-only locale; the language is left empty.
        val countryLocale = Locale(String.EMPTY, it)
        // For example, "BR" gives id "BRA" and name "Brazil" under an English locale.
        Country(countryLocale.isO3Country, countryLocale.getDisplayCountry(locale))
    }

/*
 * Gives String's companion an EMPTY property that returns the empty string.
 */
package solvilia.country.extension

val String.Companion.EMPTY: String
    get() = ""

/*
 * Checks the Kotlin country extensions from Java. The English list has one entry per ISO country,
 * Brazil has its name and flag, and an unknown id falls back to a default drawable.
 */
package solvilia.country.extension;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.StringCompanionObject;

import org.junit.Test;

import solvilia.country.Country;
import solvilia.country.R;

public class CountryTest {

    @Test
    public void listsEveryCountryWithItsFlag() {
        List<Country> all = CountryKt.all(Country.Companion, Locale.ENGLISH);
        assertEquals(Locale.getISOCountries().length, all.size());
        Country brazil = all.stream().filter(c -> c.getId().equals("BRA")).findFirst().get();
        assertEquals("Brazil", brazil.getName());
        assertEquals(R.drawable.bra, CountryKt.getImage(brazil));
        assertEquals(R.drawable.none, CountryKt.getImage(new Country("ZZZ", "Nowhere")));
        assertEquals("", StringKt.getEMPTY(StringCompanionObject.INSTANCE));

        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals(R.drawable.wait, CountryKt.getImage(new Country("WAIT", "Wait")));
        } finally {
            Locale.setDefault(before);
        }
    }
}

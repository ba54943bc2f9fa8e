/*
 * Checks that messageFormat picks among '|'-separated forms by count. English uses two forms.
 * Russian uses three: 21 takes the first, 3 the second and 12 the third. A lone form serves for 0.
 */
package client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PluralsTest {
    @Test
    void picksPluralForm() {
        assertEquals("1 code", Plurals.messageFormat("{0} code|{0} codes", 1, 1));
        assertEquals("5 codes", Plurals.messageFormat("{0} code|{0} codes", 5, 5));
        assertEquals("21 код", Plurals.messageFormat("{0} код|{0} кода|{0} кодов", 21, 21));
        assertEquals("3 кода", Plurals.messageFormat("{0} код|{0} кода|{0} кодов", 3, 3));
        assertEquals("12 кодов", Plurals.messageFormat("{0} код|{0} кода|{0} кодов", 12, 12));
        assertEquals("0 codes", Plurals.messageFormat("{0} codes", 0, 0));
    }
}

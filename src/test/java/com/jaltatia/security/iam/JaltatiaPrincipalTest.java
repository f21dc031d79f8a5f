/*
 * Checks how JaltatiaPrincipal derives a user name from a name string: the text from the first "="
 * up to the next comma, the whole string when no comma follows that "=", and null for a null name.
 */
package com.jaltatia.security.iam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class JaltatiaPrincipalTest {

    @Test
    void getUsernameTakesTheValueBetweenTheFirstEqualsAndTheNextComma() {
        assertEquals("john", new JaltatiaPrincipal("CN=john,OU=abc").getUsername());
        assertEquals("a=b", new JaltatiaPrincipal("uid=a=b,ou=x").getUsername());
        // No comma follows the first "=" here or in the next case, so the whole input comes back;
        // a comma before the "=" does not count.
        assertEquals("CN=john", new JaltatiaPrincipal("CN=john").getUsername());
        assertEquals("a,b=c", new JaltatiaPrincipal("a,b=c").getUsername());
        assertNull(new JaltatiaPrincipal(null).getUsername());
    }
}

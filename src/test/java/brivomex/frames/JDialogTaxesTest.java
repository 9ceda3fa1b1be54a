/*
 * Runs the tax list round trip on a fresh company. addTax stores a trimmed name as a normal tax,
 * and makeDefault leaves exactly one default and updates Common.defaultTax. A tax flagged deleted
 * then drops out of loadTaxes. The count taken before adding lets the checks ignore the taxes the
 * company starts with.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;

public class JDialogTaxesTest {

    @Test
    public void addedTaxIsListedAndCanBecomeTheOnlyDefault() throws Exception {
        CompanyFixture.open("Taxes");
        int before = JDialogTaxes.loadTaxes().size();

        // The padded name checks that the stored name is trimmed to "Octroi".
        Tax added = JDialogTaxes.addTax(" Octroi ", new BigDecimal("7.5"));

        List<Tax> taxes = JDialogTaxes.loadTaxes();
        assertEquals(before + 1, taxes.size());
        Tax listed = taxes.stream().filter(t -> t.getId() == added.getId()).findFirst().orElse(null);
        assertNotNull(listed);
        assertEquals("Octroi", listed.getTaxName());
        // compareTo ignores scale, so 7.5 and 7.50 compare equal.
        assertEquals(0, new BigDecimal("7.5").compareTo(listed.getTaxPercentage()));
        assertEquals(TaxEntity.TYPE_NORMAL, listed.getType());

        TaxEntity found = Tax.findByName(Common.connection.getConnection(), "Octroi");
        assertNotNull(found);
        assertEquals(added.getId(), found.getId());

        JDialogTaxes.makeDefault(listed);
        long defaults = JDialogTaxes.loadTaxes().stream().filter(TaxEntity::isDefaultTax).count();
        assertEquals(1, defaults);
        assertEquals(added.getId(), Tax.findDefaultTax(Common.connection.getConnection()).getId());
        assertEquals(added.getId(), Common.defaultTax.getId());

        // This is a soft delete: the row stays, but loadTaxes leaves it out, so the count returns
        // to before.
        listed.setDeleted("y");
        listed.update();
        assertFalse(JDialogTaxes.loadTaxes().stream().anyMatch(t -> t.getId() == added.getId()));
        assertTrue(JDialogTaxes.loadTaxes().size() == before);
    }
}

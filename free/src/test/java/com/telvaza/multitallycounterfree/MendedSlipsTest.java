/*
 * Starts the app and checks three displayed results: counting up from 1999 adds a grouping comma,
 * adding a counter makes the remove button visible on the first cell, and a summary sum of ten
 * billion, which is beyond the int range, appears with every digit.
 */
package com.telvaza.multitallycounterfree;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Slips already mended in the code, each checked as the app shows it. */
public class MendedSlipsTest extends FreeAppBase {

    @Test
    public void countingUpFromNineteenNinetyNineShowsTwoThousand() {
        start();
        setCount(0, "1999");
        countUp(0, 1);
        assertEquals("2,000", count(0));
    }

    @Test
    public void addingACounterShowsTheRemoveButtonOnItemOne() {
        start();
        menu(R.id.action_add_counter);
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.btRemove).getVisibility());
    }

    @Test
    public void summarySumOfTenBillionIsShownInFull() {
        start();
        setCount(0, "10000000000");
        activity.findViewById(R.id.btSummary).performClick();
        assertEquals("Sum|10,000,000,000||10,000,000,000", SummaryTest.rows(R.id.statisticsSummaryTable).get(0));
    }
}

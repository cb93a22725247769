/*
 * Loads every counter's count and weighted value into two separate DescriptiveStatistics
 * collections, so summary figures for each can be queried from them.
 */
package com.telvaza.multitallycounterpro.DataMining;

import com.telvaza.multitallycounterpro.Counter;

import java.util.ArrayList;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class Statistics {
    DescriptiveStatistics statsValue, statsWeighted;

    public Statistics(ArrayList<Counter> countersHolder){
        statsValue = new DescriptiveStatistics();
        for (int i = 0; i < countersHolder.size(); i++) {
            statsValue.addValue(countersHolder.get(i).getCountersCount());
        }

        statsWeighted = new DescriptiveStatistics();
        for (int i = 0; i < countersHolder.size(); i++) {
            // The weighted BigDecimal reaches a double through its string form.
            statsWeighted.addValue(Double.parseDouble(countersHolder.get(i).getCountersWeighted().toString()));
        }

    }
}

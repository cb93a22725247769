/*
 * Loads each counter's count into statsValue and each counter's multiplied value into
 * statsWeighted, two DescriptiveStatistics accumulators, in list order; the multiplied value
 * reaches them as a double parsed from its toString text.
 */
package com.telvaza.multitallycounterfree.DataMining;

import com.telvaza.multitallycounterpro.Counter;

import java.util.ArrayList;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class Statistics {
    DescriptiveStatistics statsValue = new DescriptiveStatistics();
    DescriptiveStatistics statsWeighted;

    public Statistics(ArrayList<Counter> countersHolder) {
        for (int i = 0; i < countersHolder.size(); i++) {
            statsValue.addValue(countersHolder.get(i).getCountersCount());
        }
        statsWeighted = new DescriptiveStatistics();
        for (int i = 0; i < countersHolder.size(); i++) {
            statsWeighted.addValue(Double.parseDouble(countersHolder.get(i).getCountersWeighted().toString()));
        }
    }
}

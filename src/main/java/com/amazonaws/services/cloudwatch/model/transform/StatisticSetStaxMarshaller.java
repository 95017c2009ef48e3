package com.amazonaws.services.cloudwatch.model.transform;

import com.amazonaws.Request;
import com.amazonaws.services.cloudwatch.model.StatisticSet;
import com.amazonaws.util.StringUtils;

/**
 * StatisticSet Stax Marshaller
 */
class StatisticSetStaxMarshaller {

    private static StatisticSetStaxMarshaller instance;

    public static StatisticSetStaxMarshaller getInstance() {
        // Lazily creates one shared instance, with no locking. The class holds no other state.
        if (instance == null) instance = new StatisticSetStaxMarshaller();
        return instance;
    }

    /**
     * Marshalls the given parameter object
     */
    public void marshall(StatisticSet statisticSet, Request<?> request, String prefix) {

        // Each statistic is checked on its own. A null one is skipped while the rest are still
        // added, so a set with only Sum produces the single key prefix + "Sum".
        if (statisticSet.getSampleCount() != null) {
            Double sampleCount = statisticSet.getSampleCount();
            request.addParameter(prefix + "SampleCount", StringUtils.fromDouble(sampleCount));
        }
        if (statisticSet.getSum() != null) {
            Double sum = statisticSet.getSum();
            request.addParameter(prefix + "Sum", StringUtils.fromDouble(sum));
        }
        if (statisticSet.getMinimum() != null) {
            Double minimum = statisticSet.getMinimum();
            request.addParameter(prefix + "Minimum", StringUtils.fromDouble(minimum));
        }
        if (statisticSet.getMaximum() != null) {
            Double maximum = statisticSet.getMaximum();
            request.addParameter(prefix + "Maximum", StringUtils.fromDouble(maximum));
        }
    }

}

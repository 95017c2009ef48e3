package com.amazonaws.services.cloudwatch.model.transform;

import com.amazonaws.Request;
import com.amazonaws.services.cloudwatch.model.DimensionFilter;
import com.amazonaws.util.StringUtils;

/**
 * Dimension Filter Stax Marshaller
 */
class DimensionFilterStaxMarshaller {

    private static DimensionFilterStaxMarshaller instance;

    /**
     * Lazily creates one shared instance, with no locking. The class keeps no other state, so any
     * instance it returns behaves the same.
     */
    public static DimensionFilterStaxMarshaller getInstance() {
        if (instance == null) instance = new DimensionFilterStaxMarshaller();
        return instance;
    }

    /**
     * Marshalls the given parameter object
     */
    public void marshall(DimensionFilter dimensionFilter, Request<?> request, String prefix) {

        // A null field adds no parameter at all. The prefix is joined with no separator, so
        // "Dimensions.member.1." gives "Dimensions.member.1.Name".
        if (dimensionFilter.getName() != null) {
            String name = dimensionFilter.getName();
            request.addParameter(prefix + "Name", StringUtils.fromString(name));
        }
        if (dimensionFilter.getValue() != null) {
            String value = dimensionFilter.getValue();
            request.addParameter(prefix + "Value", StringUtils.fromString(value));
        }
    }

}

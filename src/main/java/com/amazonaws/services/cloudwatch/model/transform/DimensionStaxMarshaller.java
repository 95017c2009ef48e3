package com.amazonaws.services.cloudwatch.model.transform;

import com.amazonaws.Request;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.util.StringUtils;

/**
 * Dimension Stax Marshaller
 */
class DimensionStaxMarshaller {

    private static DimensionStaxMarshaller instance;

    public static DimensionStaxMarshaller getInstance() {
        // Lazily creates one shared instance, with no locking. The class has no other fields, so
        // every instance behaves alike.
        if (instance == null) instance = new DimensionStaxMarshaller();
        return instance;
    }

    /**
     * Marshalls the given parameter object
     */
    public void marshall(Dimension dimension, Request<?> request, String prefix) {

        // A null name or value is left out. The prefix is used as given, so "Dimensions.member.2."
        // yields "Dimensions.member.2.Value".
        if (dimension.getName() != null) {
            String name = dimension.getName();
            request.addParameter(prefix + "Name", StringUtils.fromString(name));
        }
        if (dimension.getValue() != null) {
            String value = dimension.getValue();
            request.addParameter(prefix + "Value", StringUtils.fromString(value));
        }
    }

}

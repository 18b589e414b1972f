/*
 * Gives the data-binding runtime one mapper that merges the app's generated mapper, which the
 * constructor registers once.
 */
package androidx.databinding;

import com.dalderen.trafficlights.TrafficLightsDataBinderMapper;

/**
 * The mapper that DataBindingUtil creates for the app: it hands on to the app's own mapper and,
 * through that mapper's dependencies, to the adapters library's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new TrafficLightsDataBinderMapper());
    }
}

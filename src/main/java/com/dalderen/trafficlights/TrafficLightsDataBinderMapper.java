/*
 * Resolves layout resource IDs to data-binding classes for three layouts. A static table maps each
 * layout to a local ID, and getDataBinder checks the root view's tag against the expected tag
 * before constructing that layout's binding. getLayoutId maps the same tags back to layout IDs,
 * and convertBrIdToString names binding variable IDs. collectDependencies adds the base adapters
 * mapper alongside this one.
 */
package com.dalderen.trafficlights;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.dalderen.trafficlights.binding.CarControlsBindingImpl;
import com.dalderen.trafficlights.binding.PedestrianControlsBindingImpl;
import com.dalderen.trafficlights.binding.SettingsBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the app's layouts to their generated data bindings.
 */
public class TrafficLightsDataBinderMapper extends DataBinderMapper {

  /**
   * IDs start at 1 because SparseIntArray.get returns 0 for missing keys, which getDataBinder treats as
   * an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYSETTINGS = 1;

  private static final int LAYOUT_FRAGMENTCAR = 2;

  private static final int LAYOUT_FRAGMENTPEDESTRIAN = 3;

  /**
   * Keyed by R.layout ID; the initial capacity of 3 matches the three entries put in the static
   * block below.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(3);

  static {
    layoutIdMap.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    layoutIdMap.put(R.layout.fragment_car, LAYOUT_FRAGMENTCAR);
    layoutIdMap.put(R.layout.fragment_pedestrian, LAYOUT_FRAGMENTPEDESTRIAN);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layout not in the table reads as 0, skips the switch entirely and ends in the null return.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // A null tag is rejected outright with a RuntimeException, before any layout-specific
      // comparison is made.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSETTINGS: {
          if("layout/activity_settings_0".equals(tag)) {
            return new SettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAR: {
          // Only the exact variant tag is accepted; for example a fragment_car view tagged
          // "layout/fragment_car_1" throws IllegalArgumentException instead of building a binding.
          if("layout/fragment_car_0".equals(tag)) {
            return new CarControlsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_car is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPEDESTRIAN: {
          if("layout/fragment_pedestrian_0".equals(tag)) {
            return new PedestrianControlsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pedestrian is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so no index error can occur.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag presence is checked here; this overload builds no binding and
      // returns null for every layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The reverse of the tags that getDataBinder checks; 0 for any other tag.
    if ("layout/activity_settings_0".equals(tag)) {
      return R.layout.activity_settings;
    }
    if ("layout/fragment_car_0".equals(tag)) {
      return R.layout.fragment_car;
    }
    if ("layout/fragment_pedestrian_0".equals(tag)) {
      return R.layout.fragment_pedestrian;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The bindings have one variable, viewModel, notified as 1; 0 stands for all properties.
    switch (localId) {
      case 0:
        return "_all";
      case 1:
        return "viewModel";
      default:
        // Any ID other than 0 or 1 has no name in these bindings.
        return null;
    }
  }
}

/*
 * Maps a layout resource id to its data-binding class for a single layout,
 * activity_local_video_play. The layout id is first turned into an internal constant. The view's
 * tag is then checked before a LocalVideoPlayBinding is built. Dependencies delegate to the base
 * adapters mapper.
 */
package com.prinonex.remotecamera;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ordro.remotecamera.R;

import java.util.ArrayList;
import java.util.List;

import databinding.LocalVideoPlayBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYLOCALVIDEOPLAY = 1;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the checks for values above 0 below filter
   * out layouts not registered here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_local_video_play, LAYOUT_ACTIVITYLOCALVIDEOPLAY);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLOCALVIDEOPLAY: {
          // Only this exact tag string creates the binding; any other non-null tag throws.
          if ("layout/activity_local_video_play_0".equals(tag)) {
            return new LocalVideoPlayBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_local_video_play is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}

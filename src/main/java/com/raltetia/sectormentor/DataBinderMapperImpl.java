/*
 * Maps Android layout resource IDs to binding classes for the androidx data binding library, and
 * maps tag strings and binding IDs back to their names. getDataBinder turns a layout ID into a
 * local constant from 1 to 10 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root
 * view's tag equals the expected "layout/<name>_0" string and constructs the matching binding.
 * getLayoutId runs the reverse lookup from tag to layout ID through InnerLayoutIdLookup.
 * convertBrIdToString resolves BR constants to their names through InnerBrLookup, and
 * collectDependencies returns the base adapters mapper as the single dependency.
 */
package com.raltetia.sectormentor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.databinding.ActivitiesItemActivityBindingImpl;
import com.raltetia.sectormentor.databinding.FragmentActivitiesBindingImpl;
import com.raltetia.sectormentor.databinding.ItemActivityBindingImpl;
import com.raltetia.sectormentor.databinding.ItemActivityDetailOptionBindingImpl;
import com.raltetia.sectormentor.databinding.ItemActivityOptionBindingImpl;
import com.raltetia.sectormentor.databinding.ItemBasalCoverOptionBindingImpl;
import com.raltetia.sectormentor.databinding.ItemHeaderBindingImpl;
import com.raltetia.sectormentor.databinding.ItemHeaderWriteTagBindingImpl;
import com.raltetia.sectormentor.databinding.ItemSampleBindingImpl;
import com.raltetia.sectormentor.databinding.ItemWriteTagBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants start at 1, not 0, because SparseIntArray.get returns 0 for a missing
   * key. The check localizedLayoutId > 0 in both getDataBinder methods relies on 0 meaning the
   * layout is not one of these.
   */
  private static final int LAYOUT_ACTIVITIESITEMACTIVITY = 1;

  private static final int LAYOUT_FRAGMENTACTIVITIES = 2;

  private static final int LAYOUT_ITEMACTIVITY = 3;

  private static final int LAYOUT_ITEMACTIVITYDETAILOPTION = 4;

  private static final int LAYOUT_ITEMACTIVITYOPTION = 5;

  private static final int LAYOUT_ITEMBASALCOVEROPTION = 6;

  private static final int LAYOUT_ITEMHEADER = 7;

  private static final int LAYOUT_ITEMHEADERWRITETAG = 8;

  private static final int LAYOUT_ITEMSAMPLE = 9;

  private static final int LAYOUT_ITEMWRITETAG = 10;

  /**
   * Keys are R.layout resource IDs and values are the local constants above. The capacity of 10
   * equals the number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.activities_item_activity, LAYOUT_ACTIVITIESITEMACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.fragment_activities, LAYOUT_FRAGMENTACTIVITIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_activity, LAYOUT_ITEMACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_activity_detail_option, LAYOUT_ITEMACTIVITYDETAILOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_activity_option, LAYOUT_ITEMACTIVITYOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_basal_cover_option, LAYOUT_ITEMBASALCOVEROPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_header, LAYOUT_ITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_header_write_tag, LAYOUT_ITEMHEADERWRITETAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_sample, LAYOUT_ITEMSAMPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.raltetia.sectormentor.R.layout.item_write_tag, LAYOUT_ITEMWRITETAG);
  }

  /**
   * Example: a layoutId of R.layout.item_header maps to 7. The view's tag must then equal
   * "layout/item_header_0", or an IllegalArgumentException naming the received tag is thrown. A
   * layoutId absent from the table maps to 0 and skips straight to returning null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts; a null tag throws before any tag string is
      // compared.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch. Each value from 1 to 10 has a case that either returns a
      // binding or throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITIESITEMACTIVITY: {
          if ("layout/activities_item_activity_0".equals(tag)) {
            return new ActivitiesItemActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activities_item_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACTIVITIES: {
          if ("layout/fragment_activities_0".equals(tag)) {
            return new FragmentActivitiesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_activities is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACTIVITY: {
          if ("layout/item_activity_0".equals(tag)) {
            return new ItemActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACTIVITYDETAILOPTION: {
          if ("layout/item_activity_detail_option_0".equals(tag)) {
            return new ItemActivityDetailOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_activity_detail_option is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACTIVITYOPTION: {
          if ("layout/item_activity_option_0".equals(tag)) {
            return new ItemActivityOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_activity_option is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBASALCOVEROPTION: {
          if ("layout/item_basal_cover_option_0".equals(tag)) {
            return new ItemBasalCoverOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_basal_cover_option is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADER: {
          if ("layout/item_header_0".equals(tag)) {
            return new ItemHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADERWRITETAG: {
          if ("layout/item_header_write_tag_0".equals(tag)) {
            return new ItemHeaderWriteTagBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header_write_tag is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSAMPLE: {
          if ("layout/item_sample_0".equals(tag)) {
            return new ItemSampleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sample is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWRITETAG: {
          if ("layout/item_write_tag_0".equals(tag)) {
            return new ItemWriteTagBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_write_tag is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout ID is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * A null or empty array returns null at once. For a known layout, only the first view's tag is
   * checked for null. After that every path returns null, since no layout here has a case for
   * multiple root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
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

  /**
   * Example: "layout/item_sample_0" yields R.layout.item_sample. A null tag or an unknown tag
   * yields 0, which matches the "not found" value used by INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check is needed before unboxing, because HashMap.get returns null for a missing key
    // and unboxing null would throw.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null for any ID other than 0, 1 or 2, because SparseArray.get returns null when the
   * key is absent.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The list holds exactly one entry, a new base adapters mapper, with the capacity sized to
   * match.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The indices 0, 1 and 2 must stay equal to BR._all, BR.holder and BR.showPlaceholder, or names
   * will be reported for the wrong IDs. As a nested class, its table is built only when the class
   * is first used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "holder");
      sKeys.put(2, "showPlaceholder");
    }
  }

  /**
   * Each key must be the same string that the matching switch case in getDataBinder compares
   * against the view tag. Otherwise getLayoutId and getDataBinder would disagree about which tag
   * belongs to which layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/activities_item_activity_0", com.raltetia.sectormentor.R.layout.activities_item_activity);
      sKeys.put("layout/fragment_activities_0", com.raltetia.sectormentor.R.layout.fragment_activities);
      sKeys.put("layout/item_activity_0", com.raltetia.sectormentor.R.layout.item_activity);
      sKeys.put("layout/item_activity_detail_option_0", com.raltetia.sectormentor.R.layout.item_activity_detail_option);
      sKeys.put("layout/item_activity_option_0", com.raltetia.sectormentor.R.layout.item_activity_option);
      sKeys.put("layout/item_basal_cover_option_0", com.raltetia.sectormentor.R.layout.item_basal_cover_option);
      sKeys.put("layout/item_header_0", com.raltetia.sectormentor.R.layout.item_header);
      sKeys.put("layout/item_header_write_tag_0", com.raltetia.sectormentor.R.layout.item_header_write_tag);
      sKeys.put("layout/item_sample_0", com.raltetia.sectormentor.R.layout.item_sample);
      sKeys.put("layout/item_write_tag_0", com.raltetia.sectormentor.R.layout.item_write_tag);
    }
  }
}

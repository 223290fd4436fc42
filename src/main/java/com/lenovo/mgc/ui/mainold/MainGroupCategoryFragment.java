/*
 * Shows a list of group categories that the hosting activity passes in its intent, and opens the
 * groups of a category when its row is tapped. onCreateView inflates the layout and keeps the
 * ListView, and onActivityCreated then builds the adapter, attaches the click handler and fills
 * the list, so the view must exist before onActivityCreated runs. fillData reads the "pclazzes"
 * string extra and turns it into data objects for the adapter.
 */
package com.lenovo.mgc.ui.mainold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.group.PGroupClazz;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.ui.mainold.items.GroupCategoryViewHolder;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainGroupCategoryFragment extends BaseFragment {
    private ListView list;
    private LinearLayout group_categories;
    private MgcMultiListAdapter adapter;
    private List<PGroupClazz> items = new ArrayList<PGroupClazz>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mgc_fragment_group_category, null);
        list = (ListView) findViewById(v, R.id.list);
        // With a null divider the rows are drawn with no separator line between them.
        list.setDivider(null);
        
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();

        // Every PGroupClazz row uses view type 0 with the recommend item layout and
        // GroupCategoryViewHolder; the map is keyed by class name, so only this class gets a row
        // view.
        ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_group_category_recommend,
                GroupCategoryViewHolder.class);
        viewTypeMappings.put(PGroupClazz.class.getName(), vMapping);

        adapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, null);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IData idata = (IData) adapter.getData(position);
                // Rows that hold no data or another data type are ignored, so only a category row
                // starts the next screen.
                if(idata!=null && idata instanceof PGroupClazz){
                    PGroupClazz clazz  = (PGroupClazz) idata;
                    UIHelper.startGroupsByCategoryActivity(getActivity(), clazz.getId(), clazz.getName(), false);
                }
            }
        });
     // If deserialization fails, the error is only printed and the list stays empty.
     try {
            fillData();
        } catch (DataDeserializeException e) {
            e.printStackTrace();
        }
        
    }

    public void setItems(List<PGroupClazz> items) {
        this.items = items;
        
    }

    private void fillData() throws DataDeserializeException {
        String pclazzes=getActivity().getIntent().getStringExtra("pclazzes");
        List<IData> items = (ArrayList)DataHelper.fromDataList(pclazzes);
        // If the extra holds no entries, nothing is added and no refresh is sent.
        if (items.size() > 0) {
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }
}

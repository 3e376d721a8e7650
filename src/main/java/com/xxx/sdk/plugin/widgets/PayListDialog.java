/*
 * Shows the available payment platforms as a list in a title-less dialog with a transparent
 * background and reports the tapped one to a listener. The owner must call setData before the
 * dialog is shown, because the adapter reads the shared types list on every count, item and view
 * request. A tap closes the dialog first and then passes the chosen PayTypeData to the listener,
 * if one is set. Layout, view ids and icons are looked up by name through ResourceUtils.
 */
package com.xxx.sdk.plugin.widgets;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.plugin.constants.PayPlatformType;

import java.util.List;

public class PayListDialog extends DialogFragment {
    private List<PayTypeData> types;
    private PayTypeListAdapter listAdapter;
    private ListView listView;

    public interface IPayTypeSelectListener {
        void onSelect(PayTypeData data);
    }

    /**
     * One list row: the drawable id of its icon, its label and the platform it selects.
     */
    public static class PayTypeData {
        public int imgID;
        public String name;
        public PayPlatformType typeID;

        public PayTypeData() {
        }

        public PayTypeData(PayPlatformType type, int iconID, String name) {
            imgID = iconID;
            typeID = type;
            this.name = name;
        }
    }

    /**
     * Reads the outer dialog's types list directly, so it reflects whatever list setData last
     * supplied.
     */
    class PayTypeListAdapter extends BaseAdapter {
        private Context context;

        public PayTypeListAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayTypeViewHolder cache;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        ResourceUtils.getResourceID(context, "R.layout.x_p_paylist_item"), null);
                cache = new PayTypeViewHolder();
                cache.txtPayTypeName = (TextView) convertView.findViewById(ResourceUtils
                        .getResourceID(context, "R.id.x_p_pay_type_name"));
                cache.imgPayTypeIcon = (ImageView) convertView.findViewById(ResourceUtils
                        .getResourceID(context, "R.id.x_p_pay_type_icon"));

                convertView.setTag(cache);
            } else {
                cache = (PayTypeViewHolder) convertView.getTag();
            }

            final PayTypeData currType = types.get(position);
            cache.txtPayTypeName.setText(currType.name);
            // On M and later uses the getDrawable overload that takes a theme, passing null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cache.imgPayTypeIcon.setBackground(context.getResources().getDrawable(currType.imgID,null));
            } else {
                cache.imgPayTypeIcon.setBackground(context.getResources().getDrawable(currType.imgID));
            }

            return convertView;
        }

        class PayTypeViewHolder {
            public TextView txtPayTypeName;
            public ImageView imgPayTypeIcon;
        }
    }

    /**
     * Holds the caller's list without copying; it must be set before the dialog shows, or the
     * adapter fails on first use.
     */
    public void setData(List<PayTypeData> types) {
        this.types = types;
    }

    private IPayTypeSelectListener onSelectListener;

    public void setOnSelectListener(IPayTypeSelectListener listener) {
        onSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the content view is added, since window features cannot be requested
        // after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(),
                "R.layout.x_p_paylist_dialog"), container);
        listView = (ListView) view.findViewById(ResourceUtils.getResourceID(getActivity(),
                "R.id.x_p_paylist"));
        listAdapter = new PayTypeListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayTypeData payType = types.get(position);
                // Dismissed before notifying, so the listener can open another dialog without this
                // one still showing.
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(payType);
                }
            }
        });
        return view;
    }
}

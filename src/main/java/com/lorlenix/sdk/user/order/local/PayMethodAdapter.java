/*
 * Binds a list of pay-method maps to rows and tracks which row is checked. Each map gives a title,
 * an optional note whose <b> parts are shown in red, and a left icon url. The row at
 * selectedPosition gets the checked icon and background and the others get the unchecked ones.
 * Tapping a row tells the listener, moves selectedPosition to that row and redraws the list.
 */
package com.lorlenix.sdk.user.order.local;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;
import java.util.Map;

/**
 * Adapter for pay-method rows. It keeps exactly one selected position, starting at 0.
 */
public class PayMethodAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String,Object>> data;
    private int layoutRes;
    /**
     * Starts at 0, so the first row shows as checked before any tap.
     */
    private int selectedPosition = 0;

    public void setOnItemSelectedListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private OnItemSelectListener listener;

    static class ViewHolder {
        TextView titleView;
        RelativeLayout mainLayout;
        TextView noteView;
        ImageView leftIconView;
        ImageView rightIconView;
    }

    public interface OnItemSelectListener {
        void onItemSelected(View view, int position, boolean isSelected);
    }

    /**
     * The list is kept, not copied, so changes the caller makes appear after notifyDataSetChanged.
     */
    public PayMethodAdapter(List<Map<String, Object>> data, Context context, int layoutRes) {
        this.data = data;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Rows are recycled. Every bind below therefore resets visibility, icon, background and
        // click listener, so a row never keeps another row's state.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the list does not apply the layout root's layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            holder.titleView = convertView.findViewById(SdkUtils.getResourceId("wy_pay_info_type_title", "id"));
            holder.mainLayout = convertView.findViewById(SdkUtils.getResourceId("wy_pay_main_ry", "id"));
            holder.noteView = convertView.findViewById(SdkUtils.getResourceId("wy_pay_info_type_extend_tx", "id"));
            holder.leftIconView = convertView.findViewById(SdkUtils.getResourceId("wy_pay_left_icon", "id"));
            holder.rightIconView = convertView.findViewById(SdkUtils.getResourceId("wy_pay_right_icon", "id"));
            view = convertView;
            // The holder is stored as the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // Values are read by fixed keys and cast to String; a missing title shows as empty text.
        Map<String, Object> map = data.get(position);

        //标题展示
        String title = (String) map.get("wy_pay_info_type_title");
        holder.titleView.setText(title);

        //扩展字符串展示
        String note = (String) map.get("wy_pay_info_type_note");
        // A missing or empty note hides the note line entirely.
        if (TextUtils.isEmpty(note)) {
            holder.noteView.setVisibility(View.GONE);
        } else {
            // Visibility must be set back to VISIBLE because a recycled row may have been hidden.
            holder.noteView.setVisibility(View.VISIBLE);

            SpannableStringBuilder spannableString = buildHighlightedText(note);
            holder.noteView.setText(spannableString);

            holder.noteView.setText(spannableString);
        }
        ImageLoader.loadImage((String) map.get("wy_pay_left_icon"), holder.leftIconView);

        //根据选中状态设置图标和背景
        if (position == selectedPosition) {
            holder.rightIconView.setImageDrawable(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_iv_coupon_true", "drawable")));
            holder.mainLayout.setBackgroundResource(SdkUtils.getResourceId("wy_coupon_select_list_bg", "drawable"));
        } else {
            holder.rightIconView.setImageDrawable(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_iv_pay_un_check", "drawable")));
            holder.mainLayout.setBackgroundResource(SdkUtils.getResourceId("wy_coupon_un_select_list_bg", "drawable"));
        }

        //item点击选中事件,更换背景和图标
        final ImageView rightIcon = holder.rightIconView;
        final RelativeLayout mainLayout = holder.mainLayout;
        // The listener is re-created on each bind so the captured position matches the current
        // row. setOnItemSelectedListener must be called before any row is tapped.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener always receives isSelected true, even when the row was already
                // selected.
                listener.onItemSelected(view, position, true);

                //更换图标和背景
                rightIcon.setImageDrawable(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_iv_coupon_true", "drawable")));
                mainLayout.setBackgroundResource(SdkUtils.getResourceId("wy_coupon_select_list_bg", "drawable"));

                selectedPosition = position;
                // Redraws all rows so the previously checked row returns to the unchecked icon and
                // background.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * 去掉<b>标签并将标签内的文字标红
     */
    private SpannableStringBuilder buildHighlightedText(String note) {
        // All tags are stripped first, then each <b>…</b> pair is found in the original note and
        // its range is mapped into the stripped text. For example, "pay <b>5</b> off <b>10%</b>"
        // becomes "pay 5 off 10%" with red spans 4..5 and 10..13.
        String plainText = note.replaceAll("<b>", "").replaceAll("</b>", "");
        SpannableStringBuilder spannableString = new SpannableStringBuilder(plainText);

        int start = 0;
        while (true) {
            int startTag = note.indexOf("<b>", start);
            if (startTag == -1) {
                break;
            }
            int endTag = note.indexOf("</b>", startTag);
            // A <b> with no closing </b> ends the search; its tag is still stripped, but nothing
            // after it is coloured.
            if (endTag == -1) {
                break;
            }
            String before = note.substring(0, startTag);
            String highlightedText = note.substring(startTag + 3, endTag);
            // The offset is measured in the stripped text, so tags in the prefix are removed
            // before counting.
            int highlightStart = before.replaceAll("<b>", "").replaceAll("</b>", "").length();
            int highlightEnd = highlightStart + highlightedText.length();

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range from taking
            // the red colour.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // "</b>" is 4 characters, so the search continues just past it, as "<b>" (3) is
            // skipped above.
            start = endTag + 4;
        }

        return spannableString;
    }

}

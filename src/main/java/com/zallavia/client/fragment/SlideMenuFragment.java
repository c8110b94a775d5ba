/*
 * Builds a filter dialog of toggle chips: a flow of tag chips, six numbered chips, three sort
 * chips and three price-range layouts with minimum and maximum price fields. createDialog inflates
 * the layout and wires the listeners, then restoreState highlights the saved choices and copies
 * them into the inner SortParams snapshot. Each tap repaints its chip group through
 * updateMountSelection or updateRateSelection, which report whether the tap turned a chip off, and
 * writes the new value to the settings object. SelectionTracker keeps one flag per filter group
 * and shows the count of active groups on the confirm button. On dismissal, checkChanged compares
 * the snapshot with the settings (or sees a flag forced by either button), prices are read from
 * the text fields, the settings are saved and the host activity is called back.
 */
package com.zallavia.client.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.dailog.SortDialog;
import com.zallavia.client.model.TicketPreferenceRateModel;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.view.flowlayout.FlowLayout;
import com.zallavia.client.view.flowlayout.TagAdapter;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter and sort dialog. Its state lives in filter.SortParams: it is loaded in applyData, changed
 * directly by the click handlers, and saved in onDismiss. The host activity is told through
 * OnConfirmListener.
 */
public class SlideMenuFragment extends DialogFragment {


    /**
     * Set only by the one-argument constructor; applyData passes it to the settings singleton.
     */
    private Context context;
    private SortDialog dialog;
    /**
     * Six numbered chips; initViews tags them 0 to 5, the same ids MountClickListener writes to
     * the settings.
     */
    private TextView mountView1, mountView2, mountView3, mountView4, mountView5, mountView6;
    private LinearLayout rootPriceRateLayout, minRateLayout, middleRateLayout, highRateLayout;
    private TicketPreferenceRateModel rateModel;
    private TagFlowLayout tagFlowLayout;
    /**
     * mountViews, rateLayouts and sortTextViews are filled in initViews; updateMountSelection and
     * updateRateSelection walk them and match views by their Integer tag.
     */
    private ArrayList<View> mountViews = new ArrayList<>();
    private ArrayList<View> rateLayouts = new ArrayList<>();
    /**
     * Grows each time the tag adapter inflates a chip; every entry carries its adapter position as
     * its tag.
     */
    private List<View> tagViews = new ArrayList<>();
    private List<View> sortTextViews = new ArrayList<>();
    private TextView betterSortView, nowTimeSortView, zoneSortView,
            minRatePrice, minRateText, middleRatePrice, middleRateText, maxRatePrice, maxRateText;
    private EditText minPriceEdit, maxPriceEdit;
    private Button confirmButton, cancelButton;
    /**
     * Set in createDialog by casting the host activity; onCommitClicked dismisses only while it is
     * non-null.
     */
    public BuyTicketSingleDetail buyTicketActivity;
    /**
     * Invoked only from onDismiss, and only when it is a BuyTicketSingleDetail instance.
     */
    private OnConfirmListener confirmListener = null;
    private ArrayList<String> tagTexts = new ArrayList<>();
    private TagAdapter<String> tagAdapter;
    /**
     * Tag of the chip that updateMountSelection last highlighted in whichever list it was given,
     * or -2 when none is; a second tap on the same tag turns it off again.
     */
    int mountSortId = DEFAULT_MOUNT_ID;
    /**
     * Tag of the highlighted price-range layout, or -2 when none; updateRateSelection toggles it
     * the same way.
     */
    int rateSortId = DEFAULT_RATE_ID;
    /**
     * Recreated in createDialog, so the selection count restarts from the saved settings each time
     * the dialog is built.
     */
    private SelectionTracker selectionTracker;
    /**
     * -1 is the value filter.SortParams holds for "nothing chosen". It is kept apart from the in-memory
     * -2 used by mountSortId and rateSortId.
     */
    private static final int DEFAULT_ID = -1;
    private static final int DEFAULT_MOUNT_ID = -2;
    private static final int DEFAULT_RATE_ID = -2;
    /**
     * Toggle state of the better, now-time and zone chips at indices 0, 1 and 2;
     * TimeZoneClickListener reads it to choose between select and deselect.
     */
    private boolean[] sortSelected = {false, false, false};
    /**
     * Settings object from the filter package that the click handlers write to; it is a different
     * class from the inner SortParams, which only keeps a snapshot for change detection.
     */
    public com.zallavia.client.filter.SortParams sortSettings;
    private String selectedText;
    /**
     * Inner snapshot of the settings as they stood when the dialog opened, filled by restoreState
     * and compared by checkChanged in onDismiss.
     */
    SortParams sortParams;


    /**
     * Leaves context null; the framework uses this no-argument form when it recreates a fragment.
     */
    public SlideMenuFragment() {
    }

    /**
     * Stores the context that applyData later hands to the settings singleton.
     */
    public SlideMenuFragment(Context context) {
        this.context = context;
    }

    /**
     * Must run before the dialog is created, because restoreState and the click handlers use
     * sortSettings without a null check. A null argument keeps the previous tag list or rate
     * model. The tag list is kept by reference, so the adapter built in initTagFlow shows this
     * same list.
     */
    public void applyData(ArrayList<String> tags, TicketPreferenceRateModel model) {
        if (tags != null) {
            this.tagTexts = tags;

        }
        if (model != null) {
            this.rateModel = model;

        }

        if (com.zallavia.client.filter.SortParams.getInstance().withContext(getActivity()) != null) {
            sortSettings = com.zallavia.client.filter.SortParams.getInstance().withContext(context);
            // load fills the singleton's values, which restoreState then reads to highlight the
            // saved choices.
            sortSettings.load();
        }
        Log.d("MSG", "native" + sortSettings.getNpId() + "mount" + sortSettings.getMtId() + "property" + sortSettings.getPpId() + "notime" + sortSettings.getPpIdNoTime() + "zone" + sortSettings.getPpIdZone() + "pricemin" + sortSettings.getMinPrice() + "priceMax" + sortSettings.getMaxPrice());

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All building happens in createDialog, so each request from the framework gets a freshly
        // wired dialog.
        return createDialog();
    }

    /**
     * Order matters here: the views that initViews and restoreState touch must be found first,
     * initTagFlow must create tagAdapter before restoreState uses it, and initViews must fill the
     * view lists before restoreState walks them.
     */
    protected Dialog createDialog() {
        dialog = new SortDialog(getActivity());

        selectionTracker = new SelectionTracker();
        // A new snapshot per dialog, so checkChanged compares against the values restored below
        // and not against an earlier session.
        sortParams = new SortParams();
        View dialogView = View.inflate(getActivity(), R.layout.slidemenufragment, null);

        // The price fields and rate layouts are looked up before initViews, because initViews
        // attaches listeners to them and tags the layouts.
        minPriceEdit = (EditText) dialogView.findViewById(R.id.edit_min_price);
        maxPriceEdit = (EditText) dialogView.findViewById(R.id.edit_max_price);
        minRateLayout = (LinearLayout) dialogView.findViewById(R.id.tv_sort_minrate);
        middleRateLayout = (LinearLayout) dialogView.findViewById(R.id.tv_sortmiddlerate);
        highRateLayout = (LinearLayout) dialogView.findViewById(R.id.tv_sorthighrate);
        minRatePrice = (TextView) dialogView.findViewById(R.id.tv_sortratemin_price);
        minRateText = (TextView) dialogView.findViewById(R.id.tv_sortratemin);
        middleRatePrice = (TextView) dialogView.findViewById(R.id.tv_sortratemiddle_price);
        middleRateText = (TextView) dialogView.findViewById(R.id.tv_sortratemiddle);
        maxRatePrice = (TextView) dialogView.findViewById(R.id.tv_sortratemax_price);
        maxRateText = (TextView) dialogView.findViewById(R.id.tv_sortratemax);
        // The host activity must be a BuyTicketSingleDetail; any other type makes this cast throw
        // ClassCastException.
        buyTicketActivity = (BuyTicketSingleDetail) getActivity();
        initTagFlow(dialogView);
        initViews(dialogView);
        restoreState();
        dialog.setContentView(dialogView);
        Log.d("MSG","on create");
        return dialog;
    }

    /**
     * Every saved value is copied into sortParams, even -1, so checkChanged has a full baseline;
     * each value other than -1 is also shown as selected and reported to the tracker.
     */
    protected void restoreState() {

        // set tag list
        if (sortSettings.getNpId() != DEFAULT_ID) {
            // The adapter marks the saved tag position as selected; -1 means no tag was saved.
            tagAdapter.setSelectedIds(new int[]{sortSettings.getNpId()});
        }

        int savedMountSort = sortSettings.getMtId();
        sortParams.setMountSort(savedMountSort);
        if (savedMountSort != DEFAULT_ID) {
            // mountSortId is still -2 at this point, so updateMountSelection highlights the saved
            // chip, records it and returns false; the tracker call after it then changes nothing,
            // because the mount flag is already true.
            updateMountSelection(mountViews, savedMountSort);
            selectionTracker.setMountSelected(true);
        }

        // better selected
        int savedPropertySort = sortSettings.getPpId();
        sortParams.setPropertySort(savedPropertySort);
        if (savedPropertySort != DEFAULT_ID) {
            // Only the value 1 counts as selected, matching the 1 or -1 that TimeZoneClickListener
            // writes; tracker positions 1, 3 and 4 go with sortSelected indices 0, 1 and 2 exactly
            // as they do in that listener.
            if(savedPropertySort ==1)
            {
                selectionTracker.setTimeOrZoneSelected(true, 1);
                selectSortView(betterSortView, 0);
            }

        }
        //currenttime selected
        int savedNowTimeSort = sortSettings.getPpIdNoTime();
        sortParams.setNowTimeSort(savedNowTimeSort);
        if (savedNowTimeSort != DEFAULT_ID) {
            if(savedNowTimeSort ==1)
            {
                selectionTracker.setTimeOrZoneSelected(true, 3);
                selectSortView(nowTimeSortView, 1);
            }

        }
        //zone selected
        int savedZoneSort = sortSettings.getPpIdZone();
        sortParams.setZoneSort(savedZoneSort);
        if (savedZoneSort != DEFAULT_ID) {
            if(savedZoneSort == 1)
            {
                selectionTracker.setTimeOrZoneSelected(true, 4);
                selectSortView(zoneSortView, 2);
            }

        }

        // set price
        String savedMinPrice = sortSettings.getMinPrice();
        sortParams.setMinPrice(savedMinPrice);
        // The string "-1" means no price; any other saved string is put back into the field as it
        // was entered.
        if (!savedMinPrice.equals("-1"))
            minPriceEdit.setText(savedMinPrice);

        String savedMaxPrice = sortSettings.getMaxPrice();
        sortParams.setMaxPrice(savedMaxPrice);
        if (!savedMaxPrice.equals("-1"))
            maxPriceEdit.setText(savedMaxPrice);

        // set rate
        int savedRateSort = sortSettings.getPriceRate();
        sortParams.setRateSort(savedRateSort);
        // The tracker flag is set first; with rateSortId at -2, updateRateSelection then
        // highlights the saved layout, records its index and leaves the flag true.
        if (savedRateSort != DEFAULT_ID) {
            selectionTracker.setRateSelected(true);
            updateRateSelection(rateLayouts, savedRateSort);

        }


    }


    /**
     * Turns the minimum price field's cursor on when the field is tapped.
     */
    private void showMinPriceCursor(View view) {
        minPriceEdit.setCursorVisible(true);
    }


    protected void initViews(View dialogView) {

        minPriceEdit.setOnClickListener(view -> showMinPriceCursor(view));

        RateClickListener rateClickListener = new RateClickListener();
        MountClickListener mountClickListener = new MountClickListener();
        TimeZoneClickListener timeZoneListener = new TimeZoneClickListener();

        mountView1 = (TextView) dialogView.findViewById(R.id.tv_sort_mount_1);
        mountView2 = (TextView) dialogView.findViewById(R.id.tv_sort_mount_2);
        mountView3 = (TextView) dialogView.findViewById(R.id.tv_sort_mount_3);
        mountView4 = (TextView) dialogView.findViewById(R.id.tv_sort_mount_4);
        mountView5 = (TextView) dialogView.findViewById(R.id.tv_sort_mount_5);
        mountView6 = (TextView) dialogView.findViewById(R.id.tv_sort_mount_6);
        rootPriceRateLayout = (LinearLayout) dialogView.findViewById(R.id.ll_root_pricerate);
        betterSortView = (TextView) dialogView.findViewById(R.id.tv_sort_better);
        nowTimeSortView = (TextView) dialogView.findViewById(R.id.tv_sort_nowtime);
        zoneSortView = (TextView) dialogView.findViewById(R.id.tv_sort_zone);

        mountView1.setOnClickListener(mountClickListener);
        mountView2.setOnClickListener(mountClickListener);
        mountView3.setOnClickListener(mountClickListener);
        mountView4.setOnClickListener(mountClickListener);
        mountView5.setOnClickListener(mountClickListener);
        mountView6.setOnClickListener(mountClickListener);
        betterSortView.setOnClickListener(timeZoneListener);
        nowTimeSortView.setOnClickListener(timeZoneListener);
        zoneSortView.setOnClickListener(timeZoneListener);

        // These Integer tags are the ids that updateMountSelection and updateRateSelection read
        // back; mount tags 0 to 5 and rate tags 0 to 2 match the ids the click listeners pass in.
        mountView1.setTag(0);
        mountView2.setTag(1);
        mountView3.setTag(2);
        mountView4.setTag(3);
        mountView5.setTag(4);
        mountView6.setTag(5);
        betterSortView.setTag(1);
        nowTimeSortView.setTag(2);
        zoneSortView.setTag(3);
        minRateLayout.setTag(0);
        middleRateLayout.setTag(1);
        highRateLayout.setTag(2);
        mountViews.add(mountView1);
        mountViews.add(mountView2);
        mountViews.add(mountView3);
        mountViews.add(mountView4);
        mountViews.add(mountView5);
        mountViews.add(mountView6);

        sortTextViews.add(betterSortView);
        sortTextViews.add(nowTimeSortView);
        sortTextViews.add(zoneSortView);

        // Matching goes by tag, but fillRateLabels pairs rateLayouts index i with result entry i,
        // so the low, middle and high order here must follow the model's order.
        rateLayouts.add(minRateLayout);
        rateLayouts.add(middleRateLayout);
        rateLayouts.add(highRateLayout);

        // With no rate model or an empty result the whole price-range section is hidden and no
        // labels are filled; otherwise fillRateLabels reads result entries 0 to 2.
        if (rateModel == null || rateModel.getResult().size() <= 0) {
            rootPriceRateLayout.setVisibility(View.INVISIBLE);

        } else {
            fillRateLabels(rateLayouts, rateModel);
        }

        minRateLayout.setOnClickListener(rateClickListener);
        middleRateLayout.setOnClickListener(rateClickListener);
        highRateLayout.setOnClickListener(rateClickListener);

        confirmButton = (Button) dialogView.findViewById(R.id.btn_sort_oncommit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_sort_cancleall);
        confirmButton.setOnClickListener(view -> onCommitClicked(view));
        cancelButton.setOnClickListener(view -> onCancelAllClicked(view));
    }

    /**
     * Setting changed to true makes checkChanged return true without comparing, so onDismiss saves
     * the settings and notifies the host even when no value differs from the snapshot.
     */
    private void onCommitClicked(View view) {

        if (buyTicketActivity != null && dialog.isShowing()) {
            dismiss();
        }
        sortParams.setChanged(true);
    }

    /**
     * Clears the chips, the price fields, the tracker and the stored settings but leaves the
     * dialog open; the forced changed flag makes the later dismissal save the reset values and
     * notify the host.
     */
    private void onCancelAllClicked(View view) {
        // -1 is the same no-tag value that onTagClicked stores when a tag is turned off.
        tagAdapter.setSelectedIds(new int[]{-1});
        resetFilters();
        // clearSelections also zeroes sortSelected, so the next tap on any sort chip selects it
        // again rather than deselecting it.
        selectionTracker.clearSelections();
        sortSettings.resetAll();
        sortParams.setChanged(true);
    }


    /**
     * Expects child 0 and child 1 of each layout to be TextViews for the price range and the rate,
     * and the model to have a result entry for each of the three layouts; min, max and rate must
     * parse as doubles, or parseDouble throws NumberFormatException.
     */
    private void fillRateLabels(ArrayList<View> rateLayouts, TicketPreferenceRateModel rateModel) {

        for (int i = 0; i < rateLayouts.size(); i++) {
            LinearLayout rateLayout = (LinearLayout) rateLayouts.get(i);
            TextView priceText = (TextView) rateLayout.getChildAt(0);
            TextView rateText = (TextView) rateLayout.getChildAt(1);
            TicketPreferenceRateModel.TicketPreference result = rateModel.getResult().get(i);
            // The helper multiplies the rate by 100 and returns text that is parsed and formatted
            // again below, so a fraction is shown as a percentage; %% in the format string prints
            // a literal percent sign.
            String rate = CommonHelper.multiplyToString(Double.parseDouble(result.getRate()), 100.0);
            priceText.setText(String.format("%s-%s", CommonHelper.formatDecimal(Double.parseDouble(result.getMin())), CommonHelper.formatDecimal(Double.parseDouble(result.getMax()))));
            rateText.setText(String.format("%s%%选择", CommonHelper.formatDecimal(Double.parseDouble(rate))));

        }


    }

    /**
     * tagTexts must already hold the list from applyData, because the adapter is built around it
     * here.
     */
    private void initTagFlow(View dialogView) {

        tagFlowLayout = (TagFlowLayout) dialogView.findViewById(R.id.id_flowlayout);
        tagAdapter = new TagAdapter<String>(tagTexts) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) View.inflate(getActivity(), R.layout.slideflow_item, null);
                tv.setText(s);
                // The position tag lets updateMountSelection match this chip, and tagViews
                // collects every inflated chip for that walk.
                tv.setTag(position);
                tagViews.add(tv);
                return tv;

            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> onTagClicked(view, position, parent));
    }

    /**
     * Tapping the highlighted tag chip again makes updateMountSelection return true, so -1 is
     * stored; any other tap stores the chip's position. Example: chip 2 highlighted, tap chip 2
     * stores -1; tap chip 5 stores 5. Returning true reports the click as handled.
     */
    private boolean onTagClicked(View v, int position, FlowLayout parent) {
        boolean cleared = false;
        if (v.getTag() != null) {
            cleared = updateMountSelection(tagViews, (int) v.getTag());
        }

        sortSettings.setNpId(cleared ? DEFAULT_ID : position);
        return true;
    }

    /**
     * Repaints every tagged view in the list: only the view whose tag equals tag can become
     * highlighted, and all others get the normal look. Returns true when that view was already
     * current (mountSortId equal to tag); it is then unhighlighted, mountSortId goes back to -2
     * and the tracker's mount flag is cleared. Example: mountSortId 2 and tag 2 returns true;
     * mountSortId 2 and tag 4 highlights 4, sets mountSortId to 4 and returns false.
     */
    private boolean updateMountSelection(List<View> mountViews, int tag) {

        boolean cs = false;
        for (View view : mountViews) {
            TextView tv = (TextView) view;
            // A view without a tag is skipped rather than cast, so only tagged chips take part.
            if (tv.getTag() == null) {
                continue;
            }

            int sortId = (int) view.getTag();

            if (sortId != tag) {
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
                tv.setTextColor(Color.parseColor("#1E1E1E"));
                Log.d("MSG","init"+sortId);
            } else {
                // mountSortId equal to tag means this chip is the one already highlighted, so the
                // tap turns it off.
                if (mountSortId == tag) {

                    cs = true;
                    selectionTracker.setMountSelected(false);
                    mountSortId = DEFAULT_MOUNT_ID;
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
                    Log.d("MSG","setmountid-2");
                    tv.setTextColor(Color.parseColor("#1E1E1E"));
                } else {
                    selectionTracker.setMountSelected(true);
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_selector));
                    Log.d("MSG","setmountidtrue");
                    tv.setTextColor(getResources().getColor(R.color.white));
                    mountSortId = tag;
                    // a new selection clears the flag; the remaining views are still reset
                    cs = false;
                }

            }
        }
        return cs;
    }

    /**
     * position indexes sortSelected: 0 for better, 1 for now time, 2 for zone.
     */
    public void selectSortView(TextView view, int position) {
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_selector));
        view.setTextColor(getResources().getColor(R.color.white));
        sortSelected[position] = true;


    }

    public void deselectSortView(TextView view, int position) {
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        view.setTextColor(Color.parseColor("#1E1E1E"));
        sortSelected[position] = false;


    }

    /**
     * Unlike deselectSortView, this only repaints and leaves sortSelected as it is.
     */
    public void resetSortView(TextView view) {
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        view.setTextColor(Color.parseColor("#1E1E1E"));

    }

    /**
     * Same toggle rule as updateMountSelection, applied to the rate layouts, recolouring both
     * child texts; returns true only when the tapped layout was already selected. A tag that
     * matches no layout, such as the -1 passed by resetFilters, only repaints every layout as
     * normal and leaves rateSortId and the tracker untouched.
     */
    private boolean updateRateSelection(List<View> rateLayouts, int tag) {

        boolean cs = false;

        for (View view : rateLayouts) {
            LinearLayout layout = (LinearLayout) view;
            if (layout.getTag() == null) {
                continue;
            }

            int sortId = (int) view.getTag();
            if (sortId != tag) {
                //set normal status
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
                TextView priceText = (TextView) layout.getChildAt(0);
                TextView rateText = (TextView) layout.getChildAt(1);

                priceText.setTextColor(Color.parseColor("#1E1E1E"));
                rateText.setTextColor(Color.parseColor("#1E1E1E"));

            } else {
                // rateSortId equal to tag means this layout is already selected, so the tap clears
                // it and sets the rate flag to false.
                if (rateSortId == tag) {

                    cs = true;
                    selectionTracker.setRateSelected(false);
                    rateSortId = DEFAULT_RATE_ID;
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
                    TextView priceText = (TextView) layout.getChildAt(0);
                    TextView rateText = (TextView) layout.getChildAt(1);

                    priceText.setTextColor(Color.parseColor("#1E1E1E"));
                    rateText.setTextColor(Color.parseColor("#1E1E1E"));

                } else {
                    selectionTracker.setRateSelected(true);
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_selector));
                    TextView priceText = (TextView) layout.getChildAt(0);
                    TextView rateText = (TextView) layout.getChildAt(1);

                    priceText.setTextColor(getResources().getColor(R.color.white));
                    rateText.setTextColor(getResources().getColor(R.color.white));
                    rateSortId = tag;
                    // a new selection clears the flag; the remaining layouts are still reset
                    cs = false;
                }

            }
        }

        return cs;
    }


    private void reserved() {

    }


    public void onPriceChanged(String minPrice, String maxPrice) {

    }


    public void setConfirmCallback(OnConfirmListener callback) {
        confirmListener = callback;

    }

    /**
     * Runs on every dismissal, including one from the commit button; the settings are saved and
     * the host told only when checkChanged reports a change or a button has forced one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (sortParams.checkChanged()) {

            // The text fields, not the values the rate layouts wrote, decide the saved prices; an
            // empty or blank field saves "-1".
            String minPriceText = minPriceEdit.getText().toString().trim();
            String maxPriceText = maxPriceEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(minPriceText)) {
                sortSettings.setMinPrice(minPriceText);
            } else {
                sortSettings.setMinPrice("-1");
            }

            if (!TextUtils.isEmpty(maxPriceText))
                sortSettings.setMaxPrice(maxPriceText);
            else
                sortSettings.setMaxPrice("-1");


            // With both fields empty the rate choice is dropped as well, so a saved price range is
            // never left without prices.
            if (TextUtils.isEmpty(minPriceText) && TextUtils.isEmpty(maxPriceText)) {
                sortSettings.setPriceRate(-1);
            }


            sortSettings.save();
            // Any other OnConfirmListener implementation passed to setConfirmCallback is stored
            // but not called here.
            if (confirmListener instanceof BuyTicketSingleDetail) {
                confirmListener.onConfirm();
            }
        }

    }

    /**
     * Gives every numbered and sort chip its unselected look, repaints the rate layouts, resets
     * both id trackers to -2, empties the price fields and drops the count from the button label.
     * It does not touch the tag chips, sortSelected or the stored settings; onCancelAllClicked
     * handles those.
     */
    private void resetFilters() {
        // reset mountview
        mountView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        mountView1.setTextColor(Color.parseColor("#1E1E1E"));
        mountView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        mountView2.setTextColor(Color.parseColor("#1E1E1E"));
        mountView3.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        mountView3.setTextColor(Color.parseColor("#1E1E1E"));
        mountView4.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        mountView4.setTextColor(Color.parseColor("#1E1E1E"));
        mountView5.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        mountView5.setTextColor(Color.parseColor("#1E1E1E"));
        mountView6.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        mountView6.setTextColor(Color.parseColor("#1E1E1E"));

        // reset better, time and zone

        betterSortView.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        betterSortView.setTextColor(Color.parseColor("#1E1E1E"));
        nowTimeSortView.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        nowTimeSortView.setTextColor(Color.parseColor("#1E1E1E"));
        zoneSortView.setBackgroundDrawable(getResources().getDrawable(R.drawable.slide_sort_number_nomal));
        zoneSortView.setTextColor(Color.parseColor("#1E1E1E"));


        // reset price rate
        updateRateSelection(rateLayouts, -1);

        mountSortId = DEFAULT_MOUNT_ID;
        rateSortId = DEFAULT_RATE_ID;
        maxPriceEdit.setText("");
        minPriceEdit.setText("");

        confirmButton.setText("确定");

    }

    /**
     * Each of the three chips toggles on its own, so any mix can be active at once. The chip's
     * sortSelected entry picks select or deselect, the matching settings field gets 1 or -1, and
     * the tracker is told at position 1, 3 or 4.
     */
    class TimeZoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_sort_better:
                    if (!sortSelected[0]) {
                        selectSortView(betterSortView, 0);
                        sortSettings.setPpId(1);
                        selectionTracker.setTimeOrZoneSelected(true, 1);

                    } else {
                        deselectSortView(betterSortView, 0);
                        sortSettings.setPpId(-1);
                        selectionTracker.setTimeOrZoneSelected(false, 1);

                    }
                    break;
                case R.id.tv_sort_nowtime:
                    if (!sortSelected[1]) {
                        selectSortView(nowTimeSortView, 1);
                        selectionTracker.setTimeOrZoneSelected(true, 3);
                        sortSettings.setPpIdNoTime(1);
                    } else {
                        deselectSortView(nowTimeSortView, 1);
                        selectionTracker.setTimeOrZoneSelected(false, 3);
                        sortSettings.setPpIdNoTime(-1);
                    }
                    break;
                case R.id.tv_sort_zone:
                    if (!sortSelected[2]) {
                        selectSortView(zoneSortView, 2);
                        selectionTracker.setTimeOrZoneSelected(true, 4);
                        sortSettings.setPpIdZone(1);
                    } else {
                        deselectSortView(zoneSortView, 2);
                        selectionTracker.setTimeOrZoneSelected(false, 4);
                        sortSettings.setPpIdZone(-1);
                    }
                    break;
            }
        }
    }

    /**
     * selectionFlags index 0 is mount, 1 better, 2 rate, 3 now time and 4 zone. The three booleans
     * record the last value each setter received; timeOrZoneSelected is shared by all three sort
     * chips.
     */
    class SelectionTracker {

        private boolean[] selectionFlags = new boolean[]{false, false, false, false, false};
        private boolean mountSelected, timeOrZoneSelected, rateSelected;


        public boolean isMountSelected() {
            return mountSelected;
        }

        /**
         * Leaves the stored count in sortSettings and the button label alone; resetFilters resets
         * the label.
         */
        void clearSelections() {
            mountSelected = false;
            timeOrZoneSelected = false;
            rateSelected = false;
            for (int i = 0; i < selectionFlags.length; i++) {
                selectionFlags[i] = false;
            }
            for (int i = 0; i < sortSelected.length; i++) {
                sortSelected[i] = false;
            }
        }

        /**
         * Recounts only on a change from false to true, so repeated true calls leave the count as
         * it is; every false call steps the stored count down, whatever the previous state.
         */
        void setMountSelected(boolean mountSelected) {
            selectionFlags[0] = mountSelected;
            if (mountSelected) {
                if (!this.mountSelected && mountSelected) {
                    updateSelectedCount();
                }

            } else {
                decrementSelectedCount();
            }
            this.mountSelected = mountSelected;
        }

        public boolean isTimeOrZoneSelected() {
            return timeOrZoneSelected;
        }

        /**
         * Any position other than 1 or 3 writes flag 4. Unlike the other two setters, this one
         * recounts on every true call and steps the count down on every false call.
         */
        void setTimeOrZoneSelected(boolean timeOrZoneSelected, int position) {

            if (position == 1)
                selectionFlags[1] = timeOrZoneSelected;
            else if (position == 3)
                selectionFlags[3] = timeOrZoneSelected;
            else
                selectionFlags[4] = timeOrZoneSelected;

            if (timeOrZoneSelected) {
                updateSelectedCount();
            } else {
                decrementSelectedCount();
            }
            this.timeOrZoneSelected = timeOrZoneSelected;
        }

        public boolean isRateSelected() {
            return rateSelected;
        }

        void setRateSelected(boolean rateSelected) {
            selectionFlags[2] = rateSelected;
            if (rateSelected) {
                if (!this.rateSelected && rateSelected) {
                    updateSelectedCount();
                }
            } else {
                decrementSelectedCount();
            }

            this.rateSelected = rateSelected;
        }

        /**
         * Counts the true flags, with -1 standing for none: the first true flag lifts -1 to 1 and
         * each further one adds 1. Example: mount and zone true gives -1+2=1, then 2, so the
         * button shows the label with 2 in parentheses. With no flags set the count stays -1, is
         * stored, and the label is left unchanged.
         */
        void updateSelectedCount() {
            int selectedNum = -1;
            for (boolean selected : selectionFlags) {
                if (selected) {
                    if (selectedNum == -1) {
                        selectedNum += 2;
                    } else {
                        selectedNum++;
                    }
                }
            }

            Log.d("MSG", "selected num++" + selectedNum);
            // The count is stored in the settings, so decrementSelectedCount works from that
            // stored number rather than from the flags.
            if (sortSettings != null) {

                sortSettings.setSelectNumber(selectedNum);
                if (selectedNum != -1) {
                    confirmButton.setText("确定(" + selectedNum + ")");
                }
            }


        }

        /**
         * Steps the stored count down, jumping straight from 1 to -1 so that -1 keeps meaning
         * none. Example: stored 3 becomes 2 and the label shows 2; stored 1 or 0 becomes -1 and
         * the label loses its count.
         */
        private void decrementSelectedCount() {

            if (sortSettings != null) {

                int currentNum = sortSettings.getSelectNumber();
                if (currentNum == 1) {
                    currentNum -= 2;
                } else {
                    currentNum--;
                }
                Log.d("MSG", "selected num--" + currentNum);
                sortSettings.setSelectNumber(currentNum);
                if (currentNum != -1) {
                    confirmButton.setText("确定(" + currentNum + ")");
                } else {
                    confirmButton.setText("确定");
                }
            }

        }


    }

    /**
     * The plain fields hold the baseline that restoreState copies in; the current fields are
     * refreshed from sortSettings in checkChanged. Once changed is true it stays true for the life
     * of this object.
     */
    class SortParams {

        private boolean changed;
        private int mountSort = -1, propertySort = -1, nowTimeSort = -1, zoneSort = -1;
        /**
         * These defaults are replaced by restoreState before checkChanged can compare them.
         */
        private String maxPrice = "-1", minPrice = " -1";
        private int rateSort = -1;
        private int currentMountSort = -1, currentPropertySort = -1, currentNowTimeSort = -1, currentZoneSort = -1, currentRateSort = -1;
        private String currentMinPrice = " -1", currentMaxPrice = " -1";


        /**
         * Compares the opening snapshot with the settings' present values field by field; prices
         * compare as strings, so "100" and "100.0" count as different. Example: baseline mount -1,
         * the user taps mount 4, the settings now hold 3, so changed becomes true. Once true,
         * later calls return true without reading the settings.
         */
        boolean checkChanged() {
            if (this.changed)
                return true;
            currentMountSort = sortSettings.getMtId();
            currentPropertySort = sortSettings.getPpId();
            currentNowTimeSort = sortSettings.getPpIdNoTime();
            currentZoneSort = sortSettings.getPpIdZone();
            currentMinPrice = sortSettings.getMinPrice();
            currentMaxPrice = sortSettings.getMaxPrice();
            currentRateSort = sortSettings.getPriceRate();

            this.changed = mountSort != currentMountSort ||
                    propertySort != currentPropertySort ||
                    nowTimeSort != currentNowTimeSort ||
                    zoneSort != currentZoneSort ||
                    !minPrice.equals(currentMinPrice) ||
                    !maxPrice.equals(currentMaxPrice) ||
                    rateSort != currentRateSort;

            return changed;
        }

        public int getMountSort() {
            return mountSort;
        }

        public void setMountSort(int mountSort) {
            this.mountSort = mountSort;
        }

        public int getPropertySort() {
            return propertySort;
        }

        public void setPropertySort(int propertySort) {
            this.propertySort = propertySort;
        }

        public int getNowTimeSort() {
            return nowTimeSort;
        }

        public void setNowTimeSort(int nowTimeSort) {
            this.nowTimeSort = nowTimeSort;
        }

        public int getZoneSort() {
            return zoneSort;
        }

        public void setZoneSort(int zoneSort) {
            this.zoneSort = zoneSort;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(String minPrice) {
            this.minPrice = minPrice;
        }

        public String getMaxPrice() {
            return maxPrice;
        }

        public void setMaxPrice(String maxPrice) {
            this.maxPrice = maxPrice;
        }

        public int getRateSort() {
            return rateSort;
        }

        public void setRateSort(int rateSort) {
            this.rateSort = rateSort;
        }

        public int getCurrentMountSort() {
            return currentMountSort;
        }

        public void setCurrentMountSort(int currentMountSort) {
            this.currentMountSort = currentMountSort;
        }

        public int getCurrentPropertySort() {
            return currentPropertySort;
        }

        public void setCurrentPropertySort(int currentPropertySort) {
            this.currentPropertySort = currentPropertySort;
        }

        public int getCurrentNowTimeSort() {
            return currentNowTimeSort;
        }

        public void setCurrentNowTimeSort(int currentNowTimeSort) {
            this.currentNowTimeSort = currentNowTimeSort;
        }

        public int getCurrentZoneSort() {
            return currentZoneSort;
        }

        public void setCurrentZoneSort(int currentZoneSort) {
            this.currentZoneSort = currentZoneSort;
        }

        public String getCurrentMinPrice() {
            return currentMinPrice;
        }

        public void setCurrentMinPrice(String currentMinPrice) {
            this.currentMinPrice = currentMinPrice;
        }

        public String getCurrentMaxPrice() {
            return currentMaxPrice;
        }

        public void setCurrentMaxPrice(String currentMaxPrice) {
            this.currentMaxPrice = currentMaxPrice;
        }

        public int getCurrentRateSort() {
            return currentRateSort;
        }

        public void setCurrentRateSort(int currentRateSort) {
            this.currentRateSort = currentRateSort;
        }

        public boolean isChanged() {
            return changed;
        }

        /**
         * Both dialog buttons set this to true to force a save on dismissal.
         */
        public void setChanged(boolean changed) {
            this.changed = changed;
        }

    }

    /**
     * Each of the three layouts maps to a rate index 0 to 2 and to the result entry at that index
     * in rateModel.
     */
    class RateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Called before updateRateSelection so that a newly chosen range is counted; if the
            // tap turns the layout off, updateRateSelection sets the flag back to false and the
            // count steps down.
            selectionTracker.setRateSelected(true);
            switch (v.getId()) {
                case R.id.tv_sort_minrate:
                    // false means this layout was just selected, so its range's min and max fill
                    // the price fields; true means it was tapped off, so the fields are emptied
                    // and the stored prices and rate go back to "-1" and -1.
                    if (!updateRateSelection(rateLayouts, 0)) {
                        sortSettings.setPriceRate(0);
                        TicketPreferenceRateModel.TicketPreference result = rateModel.getResult().get(0);
                        maxPriceEdit.setText(CommonHelper.formatDecimal(Double.parseDouble(result.getMax())));
                        minPriceEdit.setText(CommonHelper.formatDecimal(Double.parseDouble(result.getMin())));


                    } else {
                        maxPriceEdit.setText("");
                        minPriceEdit.setText("");
                        sortSettings.setMaxPrice("-1");
                        sortSettings.setMinPrice("-1");
                        sortSettings.setPriceRate(-1);
                    }
                    break;
                case R.id.tv_sortmiddlerate:
                    if (!updateRateSelection(rateLayouts, 1)) {
                        sortSettings.setPriceRate(1);
                        TicketPreferenceRateModel.TicketPreference result = rateModel.getResult().get(1);
                        maxPriceEdit.setText(CommonHelper.formatDecimal(Double.parseDouble(result.getMax())));
                        minPriceEdit.setText(CommonHelper.formatDecimal(Double.parseDouble(result.getMin())));
                    } else {
                        maxPriceEdit.setText("");
                        minPriceEdit.setText("");
                        sortSettings.setMaxPrice("-1");
                        sortSettings.setMinPrice("-1");
                        sortSettings.setPriceRate(-1);

                    }
                    break;
                case R.id.tv_sorthighrate:
                    if (!updateRateSelection(rateLayouts, 2)) {
                        sortSettings.setPriceRate(2);
                        TicketPreferenceRateModel.TicketPreference result = rateModel.getResult().get(2);
                        maxPriceEdit.setText(CommonHelper.formatDecimal(Double.parseDouble(result.getMax())));
                        minPriceEdit.setText(CommonHelper.formatDecimal(Double.parseDouble(result.getMin())));
                    } else {
                        maxPriceEdit.setText("");
                        minPriceEdit.setText("");
                        sortSettings.setMaxPrice("-1");
                        sortSettings.setMinPrice("-1");
                        sortSettings.setPriceRate(-1);

                    }
                    break;

            }
        }
    }

    /**
     * Maps the six numbered chips to ids 0 to 5; a chip tapped while already highlighted saves -1
     * instead, because updateMountSelection then returns true.
     */
    class MountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_sort_mount_1:
                    // Example: no chip highlighted, tap chip 1 saves 0; tap chip 1 again and
                    // updateMountSelection returns true, so -1 is saved.
                    if (!updateMountSelection(mountViews, 0)) {
                        sortSettings.setMtId(0);
                        Log.d("MSG","setmountid0");
                    } else {
                        sortSettings.setMtId(-1);
                        Log.d("MSG","setmountid-1");
                    }
                    break;
                case R.id.tv_sort_mount_2:
                    if (!updateMountSelection(mountViews, 1)) {
                        sortSettings.setMtId(1);
                    } else {
                        sortSettings.setMtId(-1);
                    }
                    break;
                case R.id.tv_sort_mount_3:
                    if (!updateMountSelection(mountViews, 2)) {
                        sortSettings.setMtId(2);
                    } else {
                        sortSettings.setMtId(-1);
                    }
                    break;
                case R.id.tv_sort_mount_4:
                    if (!updateMountSelection(mountViews, 3)) {
                        sortSettings.setMtId(3);
                    } else {
                        sortSettings.setMtId(-1);
                    }
                    break;
                case R.id.tv_sort_mount_5:
                    if (!updateMountSelection(mountViews, 4)) {
                        sortSettings.setMtId(4);
                    } else {
                        sortSettings.setMtId(-1);
                    }
                    break;
                case R.id.tv_sort_mount_6:
                    if (!updateMountSelection(mountViews, 5)) {
                        sortSettings.setMtId(5);
                    } else {
                        sortSettings.setMtId(-1);
                    }
                    break;

            }

        }
    }

    /**
     * Called from onDismiss after the settings are saved, and only when the registered listener is
     * the BuyTicketSingleDetail activity.
     */
    public interface OnConfirmListener {

        void onConfirm();

    }


}

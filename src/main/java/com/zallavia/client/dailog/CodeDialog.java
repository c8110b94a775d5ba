/*
 * Shows the QR codes of one order's tickets in a ViewPager, one page per ticket, with a "n/total"
 * counter and left and right arrow buttons. The constructor takes the order ID and ticket count;
 * setupQrPages builds a signed URL for each ticket, loads each image with Glide, and wires the
 * pager listener and the arrow clicks. Those three share currentPage, which keeps the counter, the
 * arrow icons and their clickability in step with the shown page.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class CodeDialog extends DialogFragment {
    private Unbinder unbinder;
    @BindView(R.id.view_bg1)
    View viewBg1;
    @BindView(R.id.tv_tip1)
    TextView tvTip1;
    @BindView(R.id.tv_code_close)
    TextView tvCodeClose;
    @BindView(R.id.fl_code_title)
    FrameLayout flCodeTitle;
    @BindView(R.id.vp_qr_code)
    ViewPager vpQrCode;
    @BindView(R.id.ib_code_left)
    ImageButton ibCodeLeft;
    @BindView(R.id.ib_code_right)
    ImageButton ibCodeRight;
    @BindView(R.id.tv_code_count)
    TextView tvCodeCount;
    /**
     * Kept as text and parsed with Integer.parseInt when the pages are built, so a non-numeric
     * value throws there.
     */
    private String ticketCount;
    /**
     * Index of the shown page, read and written by the pager listener and both arrow handlers.
     */
    private int currentPage = 0;
    private String orderId;


    public CodeDialog(String order_id, String ticket_count) {
        this.orderId = order_id;
        this.ticketCount = ticket_count;
    }

    /**
     * For Android, which recreates a shown dialog with it after a rotation or a restart.
     */
    public CodeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android without the order it was shown for, so it closes.
        if (savedInstanceState != null && ticketCount == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog() {
        Dialog customDialog = new Dialog(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_ticket_code, null);
        unbinder = ButterKnife.bind(this, view);
        tvCodeClose.setOnClickListener(v -> dismissDialog(customDialog, v));
        setupQrPages();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customDialog.setContentView(view);
        return customDialog;
    }

    private static void dismissDialog(Dialog customDialog, View v) {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    private void setupQrPages() {
        int count = Integer.parseInt(ticketCount);
        // One timestamp and one parameter set serve every page, so the signature is the same for
        // all of them and the URLs differ only in sub_index.
        String timestamp = SignUtil.currentTimestamp();
        String[] signParams = new String[]{
                "timestamp", timestamp,
                "order_id", orderId,
                "user_id", PrefsHelper.getString2(getActivity(), "User_Id")
        };

        // One QR code image per ticket; sub_index starts at 1
        ArrayList<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getActivity());
            // Carries user_id, order_id, the encoded signature over timestamp, order_id and
            // user_id, platform=2, the timestamp and sub_index; for example a count of 3 yields
            // sub_index 1, 2 and 3.
            String qrUrl = ApiInfo.getInstance().getServerurl() + "/event/order/get_order_qrcode.json?user_id=" + PrefsHelper.getString2(getActivity(), "User_Id") + "&order_id="
                    + orderId + "&sign=" + SignUtils.encode(SignUtil.sign(signParams)) + "&platform=2&timestamp=" + timestamp
                    + "&sub_index=" + (i + 1);

            Logger.d((Object) qrUrl);
            // Glide fills the ImageView asynchronously, so each page exists before its image
            // arrives.
            Glide.with(getActivity()).load(qrUrl).into(imageView);
            pages.add(imageView);
        }

        vpQrCode.setAdapter(new CodePagerAdapter(pages));

        tvCodeCount.setText(MessageFormat.format("1/{0}", pages.size()));

        vpQrCode.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                tvCodeCount.setText(MessageFormat.format("{0}/{1}", i + 1, pages.size()));
                //根据显示的页码来显示对应的左右箭头状态
                if (i == 0) {
                    ibCodeLeft.setImageResource(R.drawable.ic_code_left_gray);
                    ibCodeRight.setImageResource(R.drawable.ic_code_right_yellow);
                } else if (i == pages.size() - 1) {
                    ibCodeRight.setImageResource(R.drawable.ic_code_right_gray);
                    ibCodeLeft.setImageResource(R.drawable.ic_code_left_yellow);
                } else {
                    ibCodeLeft.setImageResource(R.drawable.ic_code_left_yellow);
                    ibCodeRight.setImageResource(R.drawable.ic_code_right_yellow);
                }
                // An arrow is clickable unless its page is the first or the last one.
                ibCodeLeft.setClickable(i > 0);
                ibCodeRight.setClickable(i < pages.size() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // currentPage is 0 on a freshly built dialog, so with three tickets this reads 1/3 and the
        // branch below greys the left arrow.
        tvCodeCount.setText(MessageFormat.format("{0}/{1}", currentPage + 1, pages.size()));

        if (currentPage == 0) {
            ibCodeLeft.setImageResource(R.drawable.ic_code_left_gray);
            ibCodeRight.setImageResource(R.drawable.ic_code_right_yellow);
        } else if (currentPage == pages.size() - 1) {
            ibCodeRight.setImageResource(R.drawable.ic_code_right_gray);
            ibCodeLeft.setImageResource(R.drawable.ic_code_left_yellow);
        } else {
            ibCodeLeft.setImageResource(R.drawable.ic_code_left_yellow);
            ibCodeRight.setImageResource(R.drawable.ic_code_right_yellow);
        }

        ibCodeLeft.setOnClickListener(this::onPrevClick);
        ibCodeRight.setOnClickListener(v -> onNextClick(pages, v));
    }

    /**
     * Steps one page back and updates clickability; moving the pager also fires onPageSelected,
     * which refreshes the counter and icons.
     */
    private void onPrevClick(View v) {
        if (currentPage <= 0) {
            return;
        }
        currentPage--;
        vpQrCode.setCurrentItem(currentPage);
        if (currentPage == 0) {
            ibCodeLeft.setClickable(false);
            ibCodeRight.setClickable(true);
        } else {
            ibCodeLeft.setClickable(true);
            ibCodeRight.setClickable(true);
        }
    }

    /**
     * The page list gives the upper bound; for example with 3 pages, a tap on index 1 moves to
     * index 2 and makes the right arrow unclickable.
     */
    private void onNextClick(ArrayList<ImageView> pages, View v) {
        if (currentPage >= pages.size() - 1) {
            return;
        }
        currentPage++;
        vpQrCode.setCurrentItem(currentPage);
        if (currentPage == pages.size() - 1) {
            ibCodeRight.setClickable(false);
            ibCodeLeft.setClickable(true);
        } else {
            ibCodeRight.setClickable(true);
            ibCodeLeft.setClickable(true);
        }
    }

    /**
     * Pager adapter over the prebuilt ImageViews; each page's key object is the view itself, so
     * isViewFromObject compares by identity.
     */
    private class CodePagerAdapter extends PagerAdapter {
        private ArrayList<ImageView> mImgList;

        CodePagerAdapter(ArrayList<ImageView> imgList) {
            this.mImgList = imgList;
        }

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view can have only one parent, so if this one is still attached, that parent is
            // emptied before the view is added to the container.
            ViewGroup viewGroup = (ViewGroup) mImgList.get(position).getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            container.addView(mImgList.get(position));
            return mImgList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mImgList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}

/*
 * Shows one incident in a dialog. While the incident is untreated, it collects a handling type, a
 * description and up to four pictures, and sends them back through OnIncidentDialogListener.
 * setIncident must run first: it stores the incident id, chooses between an editable untreated
 * panel and a read-only treated panel, and sets the bottom button label that bindView later
 * checks. Adding and deleting pictures are only requested from the listener, and the thumbnails
 * are redrawn only when setImages is called with a new list. submit validates the form and builds
 * an Incident from the stored id, the chosen type, the trimmed text and the last list given to
 * setImages.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Incident;
import com.garsarel.yanxue.bean.Picture;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.ui.widget.IncidentImageView;
import com.garsarel.yanxue.ui.widget.OnDeleteListener;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.GlideUtils;
import com.garsarel.yanxue.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class IncidentDialog extends BaseDialog implements OnDeleteListener {

    private static final String TAG = "IncidentDialog";

    private ImageView ivAvatar;

    private TextView tvMessage;

    private TextView tvTime;

    private LinearLayout llIncidentUntreated;

    private TextView tvAddPicture;

    private TextView tvSubmit;

    private OnIncidentDialogListener mOnIncidentDialogListener;

    private LinearLayout llPictureList;

    private RadioGroup rgDialogIncidentType;

    private EditText etDesc;

    /**
     * Holds the list last passed to setImages. submit hands this same reference to the new
     * Incident, and it stays null if setImages was never called.
     */
    private List<Image> imageList;

    private LinearLayout llIncidentTreated;

    private TextView tvType;
    private TextView tvDesc;

    /**
     * Set by setIncident and copied into the submitted Incident, so calling submit before
     * setIncident sends the default 0.
     */
    private int incidentId;
    private LinearLayout llImageList;

    public IncidentDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_incident;
    }

    @Override
    protected void initView() {
        ivAvatar = (ImageView) findViewById(R.id.iv_incident_dialog_student_avatar);
        tvMessage = (TextView) findViewById(R.id.tv_incident_dialog_message);
        tvTime = (TextView) findViewById(R.id.tv_incident_dialog_time);

        llIncidentUntreated = (LinearLayout) findViewById(R.id.ll_incident_untreated);
        tvAddPicture = (TextView) findViewById(R.id.tv_add_picture);
        findViewById(R.id.tv_add_picture).setOnClickListener(this);
        tvSubmit = (TextView) findViewById(R.id.tv_dialog_incident_submit);
        tvSubmit.setOnClickListener(this);
        llPictureList = (LinearLayout) findViewById(R.id.ll_dialog_incident_picture_list);
        rgDialogIncidentType = (RadioGroup) findViewById(R.id.rg_dialog_incident_type);
        etDesc = (EditText) findViewById(R.id.et_dialog_incident_desc);

        llIncidentTreated = (LinearLayout) findViewById(R.id.ll_incident_treated);
        tvType = (TextView) findViewById(R.id.tv_incident_type);
        tvDesc = (TextView) findViewById(R.id.tv_incident_dialog_desc);
        llImageList = (LinearLayout) findViewById(R.id.ll_incident_dialog_image_list);
        initListener();
    }

    private void initListener() {
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected void bindView(View v) {
        // The close icon, the add-picture text and the bottom button all have this dialog as their
        // click listener, so their clicks arrive here and are told apart by view id.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_add_picture:
                if (mOnIncidentDialogListener != null) {
                    mOnIncidentDialogListener.onAddPicture();
                }
                break;
            case R.id.tv_dialog_incident_submit:
                // The label doubles as the mode flag. setIncident gives it the submit text only
                // for status 1 and another label otherwise, so only the untreated form is
                // submitted and the treated view just closes.
                String text = tvSubmit.getText().toString();
                if ("提交".equals(text)) {
                    submit();
                } else {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: no radio choice, then a
     * description that is empty after trimming, so whitespace alone counts as empty. Submitting
     * does not dismiss the dialog; that is left to the listener.
     */
    private void submit() {
        int type = getType();
        if (type == -1) {
            toast("请选择处理类型");
            return;
        }

        String desc = etDesc.getText().toString().trim();
        if (desc.isEmpty()) {
            toast("请添加描述信息");
            return;
        }

        Incident incident = new Incident();
        incident.setId(incidentId);
        incident.setStatus(type);
        incident.setDesc(desc);
        incident.setImageList(imageList);

        if (mOnIncidentDialogListener != null) {
            mOnIncidentDialogListener.onSubmit(incident);
        }
    }

    private void toast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the checked radio button to the status that is sent: the three buttons give 2, 3 and 4.
     * No selection, or any other id, gives -1, which submit rejects. These are the same codes that
     * updateIncidentType turns back into labels.
     */
    private int getType() {
        int type = -1;
        switch (rgDialogIncidentType.getCheckedRadioButtonId()) {
            case R.id.rb_dialog_incident_type_1:
                type = 2;
                break;
            case R.id.rb_dialog_incident_type_2:
                type = 3;
                break;
            case R.id.rb_dialog_incident_type_3:
                type = 4;
                break;
            default:
                break;
        }

        return type;
    }

    public void setOnIncidentDialogListener(OnIncidentDialogListener listener) {
        this.mOnIncidentDialogListener = listener;
    }

    /**
     * Rebuilds the thumbnail row with one view per image, in list order, so a view's child index
     * equals its list index in showOnDeleteDialog. The list is iterated directly, so it must not
     * be null.
     */
    public void setImages(List<Image> images) {
        imageList = images;
        llPictureList.removeAllViews();

        for (Image image : images) {
            IncidentImageView imageView = new IncidentImageView(mContext);
            imageView.setImage(image);
            imageView.setOnDeleteListener(this);
            llPictureList.addView(imageView);
        }

        // Caps pictures at four: with 3 images the add button shows, and with 4 or more it is
        // hidden.
        if (images.size() < 4) {
            tvAddPicture.setVisibility(View.VISIBLE);
        } else {
            tvAddPicture.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDelete(View view) {
        showOnDeleteDialog(view);
    }

    /**
     * Asks for confirmation, then reports the tapped thumbnail's child index. The view stays in
     * place until setImages is called again, and Android's indexOfChild gives -1 if the view is no
     * longer in the row.
     */
    private void showOnDeleteDialog(View view) {
        final View itemView = view;

        HelpDialog.show(mContext, "确定删除", new HelpDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                int index = llPictureList.indexOfChild(itemView);
                if (mOnIncidentDialogListener != null) {
                    mOnIncidentDialogListener.onDeletePicture(index);
                }
            }
        });
    }

    public interface OnIncidentDialogListener {

        void onAddPicture();

        void onDeletePicture(int index);

        void onSubmit(Incident incident);
    }

    public void setIncident(Incident incident) {
        incidentId = incident.getId();
        GlideUtils.loadCircleImage(mContext, incident.getStudent_avatar(), R.drawable.icon_avatar_def, ivAvatar);
        tvMessage.setText(incident.getContent());
        String time = incident.getCreatetime();
        // If the time string cannot be parsed, the raw string is shown unchanged; otherwise it is
        // reformatted as year.month.day hour:minute.
        Date date = NetworkUtils.getNetworkTime(time);
        if (date != null) {
            time = TimeUtils.getTime(date, "yyyy.MM.dd HH:mm");
        }
        tvTime.setText(time);

        // Status 1 shows the editable form. Any other status shows the stored type label, the
        // description and the material pictures.
        if (incident.getStatus() == 1) {
            //未处理
            llIncidentUntreated.setVisibility(View.VISIBLE);
            llIncidentTreated.setVisibility(View.GONE);
            tvSubmit.setText("提交");
        } else {
            //已处理
            llIncidentUntreated.setVisibility(View.GONE);
            llIncidentTreated.setVisibility(View.VISIBLE);

            updateIncidentType(incident.getStatus());
            tvDesc.setText(incident.getDesc());
            updateIncidentImage(incident.getMaterials());
            tvSubmit.setText("确认");
        }
    }

    /**
     * Each picture becomes a 48dp square with a 10dp gap on its right, in place of earlier ones.
     */
    private void updateIncidentImage(List<Picture> materials) {
        llImageList.removeAllViews();
        // One params object is shared by every picture view, so all of them get the same size and
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(48), DensityUtil.dip2px(48));
        params.setMargins(0, 0, DensityUtil.dip2px(10), 0);

        for (Picture picture : materials) {
            ImageView image = new ImageView(mContext);
            GlideUtils.loadImage(mContext, picture.getMaterial(), image);
            llImageList.addView(image, params);
        }
    }

    /**
     * Values other than 2, 3 and 4 leave the label's previous text in place.
     */
    private void updateIncidentType(int status) {
        switch (status) {
            case 2:
                tvType.setText("已妥善处理");
                break;
            case 3:
                tvType.setText("未妥善处理");
                break;
            case 4:
                tvType.setText("其他");
                break;
            default:
                break;
        }
    }
}

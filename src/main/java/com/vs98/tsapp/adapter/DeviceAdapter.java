/*
 * Binds a list of DeviceNode entries to list rows that show each device's name, a status line, an
 * online dot and an avatar image read from a file whose path is kept in shared preferences under
 * the device ID. Each row keeps a DeviceViewHolder with its views, the position and device it
 * currently shows, and a menu dialog whose buttons reach the same click handler as the row's own
 * buttons. The operation checkbox opens the inline operation strip when there are five or fewer
 * devices, or the menu dialog when there are more, and the checked positions survive row
 * recycling. Handlers open the modify, share or settings screens, or delete a device from its
 * avatar file, the database and NetDevManager before notifying the delete listener. setDevices has
 * to be called before the list first asks for its count.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.ModifyDevActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.SettingsActivity;
import com.vs98.tsapp.ShareActivity;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.SharedPrefUtils;
import com.vs98.tsapp.util.ViewInjector;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.NetDevManager.DeviceNode;
import com.vs98.tsapp.others.RoundCornerImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;

public class DeviceAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because the constructor and openDeviceActivity both cast it.
     */
    private Context context = null;
    /**
     * Held by reference from setDevices, so every count, lookup and click handler reads whatever
     * the list holds at that moment.
     */
    public List<DeviceNode> devices;
    /**
     * Positions whose operation checkbox is checked. A key is present only while its box is
     * checked, so getView can restore a recycled row's box from containsKey alone. Keys are list
     * positions, not device IDs.
     */
    private Map<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();
    OnItemClickListener itemListener;
    /**
     * Row layout. Only item_list shows the operation strip with the dev_menu background when
     * inflated; any other layout hides the strip and uses the plain menu background.
     */
    private int layoutResId = R.layout.item_list;
    private OnDeleteListener deleteListener;

    /**
     * The context is cast to Activity for the view injection, so any other kind of Context throws
     * ClassCastException here.
     */
    public DeviceAdapter(Context context) {
        this.context = context;
        ViewInjector.injectViews((Activity) this.context);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setDevices(List<DeviceNode> devices) {
        this.devices = devices;
    }

    public void setItemListener(OnItemClickListener l) {
        itemListener = l;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevItem(position);
    }

    /**
     * DeviceNode is returned as a DevItem, so entries of the device list also serve as database
     * items. An index out of range throws from the list.
     */
    public DevItem getDevItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row and builds its holder only when no recycled view is passed in. On every call
     * it then restores the checkbox state, the status text, the avatar and the bound device for
     * this position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final DeviceViewHolder holder;
        final DeviceNode device = this.devices.get(position);
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.layoutResId, viewGroup, false);
            holder = new DeviceViewHolder();
            holder.itemLeft = (RelativeLayout) view.findViewById(R.id.item_left);
            holder.avatar = (RoundCornerImageView) view.findViewById(R.id.iv);
            holder.settingButton = (ImageView) view.findViewById(R.id.swipe_item_setting);
            holder.shareButton = (ImageView) view.findViewById(R.id.swipe_item_share);
            holder.maxText = (TextView) view.findViewById(R.id.tv_max);
            holder.minText = (TextView) view.findViewById(R.id.tv_min);
            holder.onlineCheck = (CheckBox) view.findViewById(R.id.isOnline_point);
            holder.operationCheck = (CheckBox) view.findViewById(R.id.dev_operation);
            holder.operateLayout = (LinearLayout) view.findViewById(R.id.dev_operate);
            holder.modifyButton = (ImageView) view.findViewById(R.id.swipe_modify);
            holder.deleteButton = (ImageView) view.findViewById(R.id.swipe_del_dev);
            holder.setClickListeners();
            if (this.layoutResId == R.layout.item_list) {
                holder.operateLayout.setVisibility(View.VISIBLE);
                holder.operationCheck.setBackgroundResource(R.drawable.dev_menu);
            } else {
                holder.operateLayout.setVisibility(View.GONE);
                holder.operationCheck.setBackgroundResource(R.drawable.dev_menu_normal);
            }

            // With more than five devices, a tap shows the menu dialog and keeps the inline strip
            // hidden. With five or fewer, the strip follows the checkbox; for example, with three
            // devices and the box just checked, the strip becomes visible.
            holder.operationCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (devices.size() > 5) {
                        if (holder.menuDialog != null && !holder.menuDialog.isShowing()) {
                            holder.menuDialog.show();
                        }
                        holder.operateLayout.setVisibility(View.GONE);
                    } else {
                        holder.operateLayout.setVisibility(holder.operationCheck.isChecked() ? View.VISIBLE : View.GONE);
                    }
                }
            });

            // The holder travels with the view as its tag, and the recycled branch below reads it
            // back.
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) view.getTag();
            // The avatar and the dot are cleared here because the code below does not set them on
            // every path. The missing-file branch sets only a background, and a ready device that
            // is not allowed never touches the dot.
            holder.avatar.setImageBitmap(null);
            holder.onlineCheck.setChecked(false);
        }
        // The listener is replaced before setChecked below. That way the callback fired by
        // restoring the state writes to this row's current position, not to the one the recycled
        // view showed last.
        holder.operationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedPositions.put(position, true);
                } else {
                    checkedPositions.remove(position);
                }
            }
        });
        // Restores the box for this position. The strip is visible only for a checked row when
        // there are five or fewer devices, and hidden in every other case.
        if (checkedPositions != null && checkedPositions.containsKey(position)) {
            holder.operationCheck.setChecked(true);
            if (devices.size() > 5) {
                holder.operateLayout.setVisibility(View.GONE);
            } else {
                holder.operateLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.operationCheck.setChecked(false);
            if (devices.size() > 5) {
                holder.operateLayout.setVisibility(View.GONE);
            } else {
                holder.operateLayout.setVisibility(View.GONE);
            }
        }

        // For a ready device, the database row with the same devID decides the text. An isAllow of
        // 1 gives green online text and a checked dot; any other value gives the info-error text.
        // If no row is found, or the query fails and is only printed, the status update is
        // skipped.
        if (device.isReady()) { // 设备在线
            DevItem devItem = null;
            try {
                devItem = DBHelper.getInstance(context).selector(DevItem.class).where("devID", "=", device.getDevID()).findFirst();
            } catch (org.xutils.ex.DbException e1) {
                e1.printStackTrace();
            }
            if (devItem != null) {
                if (devItem.isAllow == 1) {
                    holder.minText.setTextColor(Color.rgb(0, 255, 0));
                    holder.minText.setText(R.string.main_online);
                    holder.onlineCheck.setChecked(true);
                } else {
                    holder.minText.setTextColor(Color.BLACK);
                    holder.minText.setText(R.string.main_infoError);
                }
            }
        } else {
            holder.onlineCheck.setChecked(false);
            // Error codes -4 and -3 each get their own message, and any other code shows the
            // offline text.
            switch (device.getErrorCode()) {
                case -4:
                    holder.minText.setTextColor(Color.BLACK);
                    holder.minText.setText(R.string.failed);
                    break;
                case -3:
                    holder.minText.setTextColor(Color.BLACK);
                    holder.minText.setText(R.string.main_no_exist);
                    break;
                default:
                    holder.minText.setTextColor(Color.BLACK);
                    holder.minText.setText(R.string.main_offline);
                    break;
            }
        }
        holder.maxText.setText(device.getDevName());
        String devMinText = "";
        // The avatar path is stored under the device ID, with an empty string as the default when
        // none has been saved.
        String filePath = SharedPrefUtils.getString(context, device.getDevID(), devMinText);
        // Square images are shown whole and others are cropped to fill: a 256x256 image gets
        // CENTER_INSIDE, while 640x480 gets CENTER_CROP. A file that fails to decode gives a null
        // bitmap with crop scaling.
        if (!AppUtils.fileExists(filePath)) {
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.avatar.setBackgroundResource(R.drawable.tulips);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null && bitmap.getWidth() == bitmap.getHeight()) {
                holder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.avatar.setImageBitmap(bitmap);
        }
        // Bound last, so a recycled holder's click handlers act on the device now shown rather
        // than the one it held before.
        holder.bindDevice(position, device);
        return view;
    }

    /**
     * Holds one row's views and acts as the click and long-click listener for them and for its
     * menu dialog, choosing the action by the clicked view's ID. Its position and device are
     * updated by bindDevice on each getView.
     */
    class DeviceViewHolder implements View.OnClickListener, View.OnLongClickListener {
        RoundCornerImageView avatar;
        TextView maxText;
        TextView minText;
        CheckBox onlineCheck;
        CheckBox operationCheck;
        LinearLayout operateLayout;
        RelativeLayout itemLeft;
        ImageView settingButton;
        ImageView shareButton;
        ImageView modifyButton;
        ImageView deleteButton;
        private int position;
        private DeviceNode device;
        public AlertDialog menuDialog;

        /**
         * Called once per inflated row. It also builds the menu dialog, so the operation checkbox
         * and the long click can show it.
         */
        public void setClickListeners() {
            this.settingButton.setOnClickListener(this);
            this.shareButton.setOnClickListener(this);
            this.modifyButton.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
            this.itemLeft.setOnClickListener(this);
            this.itemLeft.setOnLongClickListener(this);
            createMenuDialog();
        }

        public void bindDevice(int position, DeviceNode device) {
            this.position = position;
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            // The same switch serves the row buttons and the menu buttons, because the menu layout
            // reuses the IDs swipe_item_share, swipe_modify, swipe_item_setting and swipe_del_dev.
            switch (v.getId()) {
                case R.id.item_left:
                    // A tap on the row does nothing without an item listener. With one, a device
                    // whose user is empty opens the modify screen instead of being passed to the
                    // listener.
                    if (itemListener != null) {
                        if (this.device.getUser().isEmpty()) {
                            openDeviceActivity(position, ModifyDevActivity.class, false);
                            return;
                        } else {
                            itemListener.onItemClick(v, device, position);
                            return;
                        }
                    }
                    return;
                case R.id.swipe_item_share:
                    // Sharing is refused with a toast when the device reports an authentication
                    // error. Otherwise the share screen opens with the share flag and the menu
                    // closes.
                    if (devices.get(position).isAuthError()) {
                        com.blankj.utilcode.utils.ToastUtils.showLongToastSafe(R.string.main_not_login_share);
                        return;
                    } else {
                        openDeviceActivity(position, ShareActivity.class, true);
                        if (menuDialog != null && menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                        return;
                    }
                case R.id.swipe_item_setting:
                    // Settings open only for a ready device. An offline device gets the offline
                    // toast instead, and the menu stays open.
                    if (device.isReady()) {
                        openDeviceActivity(position, SettingsActivity.class, false);
                        if (menuDialog != null && menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                        return;
                    } else {
                        com.blankj.utilcode.utils.ToastUtils.showLongToastSafe(R.string.main_offline);
                        return;
                    }
                case R.id.swipe_modify:
                    openDeviceActivity(position, ModifyDevActivity.class, false);
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                    break;
                case R.id.swipe_del_dev:
                    // Deletion first asks in a separate dialog, and only its confirm button
                    // removes anything. The menu closes as soon as the confirm dialog is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dialogLayout = inflater.inflate(R.layout.del_dialog_item, null, false);
                    TextView delView = (TextView) dialogLayout.findViewById(R.id.yes);
                    TextView cancelView = (TextView) dialogLayout.findViewById(R.id.no);

                    builder.setView(dialogLayout);
                    final AlertDialog dialog = builder.create();

                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing())
                                dialog.dismiss();

                        }
                    });
                    delView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            // The confirm steps run in this order: avatar file, DevItem row by ID,
                            // custom content rows whose uid is the device ID, toast with the
                            // device name, removal from NetDevManager, then the delete listener.
                            // The name is read from the list before removeDevice is called. A
                            // DbException is printed, and the remaining steps still run.
                            String devID = devices.get(position).getDevID();
                            String filePath = SharedPrefUtils.getString(context, devID, "");
                            com.blankj.utilcode.utils.FileUtils.deleteFile(filePath);
                            try {
                                DbManager db = DBHelper.getInstance(context);
                                db.deleteById(DevItem.class, devices.get(position).getId());
                                // quotes in the id are doubled so it stays one literal
                                db.execNonQuery("DELETE FROM com_vs98_tsapp_db_custom_content WHERE id IN(SELECT id FROM com_vs98_tsapp_db_custom_content where uid = \"" + devID.replace("\"", "\"\"") + "\")");
                            } catch (org.xutils.ex.DbException e) {
                                e.printStackTrace();
                            }
                            com.blankj.utilcode.utils.ToastUtils.showShortToastSafe(context.getResources().getString(R.string.local_playback_list_del_ok) + devices.get(position).getDevName());
                            NetDevManager.getInstance().removeDevice(devID);
                            if (deleteListener != null) {
                                deleteListener.onDelete();
                            }
                        }
                    });
                    dialog.show();
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                // The delete case has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the row's left area opens the menu on a long press. Returning true consumes the
            // event, so no click follows it.
            if (v.getId() != R.id.item_left) {
                return false;
            }
            if (menuDialog != null && !menuDialog.isShowing()) {
                menuDialog.show();
            }
            return true;
        }

        public void createMenuDialog() {
            // Built once per holder and kept for every device the recycled row later shows.
            // Because its buttons call this holder, they act on the holder's current position.
            if (menuDialog == null) {
                AlertDialog.Builder menuBuilder = new AlertDialog.Builder(context, R.style.dialog);
                LayoutInflater inflater = LayoutInflater.from(context);
                View menuLayout = inflater.inflate(R.layout.friend_set_layout, null, false);
                menuLayout.findViewById(R.id.swipe_item_share).setOnClickListener(this);
                menuLayout.findViewById(R.id.swipe_modify).setOnClickListener(this);
                menuLayout.findViewById(R.id.swipe_item_setting).setOnClickListener(this);
                menuLayout.findViewById(R.id.swipe_del_dev).setOnClickListener(this);
                menuBuilder.setView(menuLayout);
                menuDialog = menuBuilder.create();
                menuDialog.setCancelable(true);
            }
        }
    }

    /**
     * Puts the device ID under "devID" and, when sharing, "flag" set to "share", then starts cls
     * with a custom transition. The context must be an Activity for the transition cast.
     */
    public void openDeviceActivity(int position, Class cls, boolean share) {
        Intent intent = new Intent();
        intent.putExtra("devID", this.devices.get(position).getDevID());
        if (share) {
            intent.putExtra("flag", "share");
        }
        intent.setClass(this.context, cls);
        this.context.startActivity(intent);
        ((Activity) this.context).overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    /**
     * Receives row taps for devices that have a user set, along with the row view and its
     * position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, DeviceNode device, int pos);
    }

    /**
     * Called after a confirmed deletion has run its file, database and manager steps.
     */
    public interface OnDeleteListener {
        public void onDelete();
    }
}

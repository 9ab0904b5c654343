/*
 * Binds PrescriptionOrder rows through an OrderViewHolder cached in each view's tag. getView fills
 * the id, the first ten characters of createdOn and the status picked from orderStatus. It wires
 * the prescription button to ViewPriscriptionsActivity and shows the cancel button only for orders
 * that are active and not completed. Cancelling asks for confirmation, then cancelOrder calls
 * PharmacyService off the main thread and handles the reply on it. setItems swaps the list the
 * rows are drawn from.
 */
package com.talbeno.pocketpill.epharmacy.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.services.PharmacyService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.epharmacy.activities.ViewPriscriptionsActivity;
import com.talbeno.pocketpill.epharmacy.model.OrderStatus;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Lists the user's orders with id, date and current status. Each row opens its prescription
 * images, and an open order can be cancelled; a successful cancel sends "RefreshList", which
 * reloads OrderDetailsActivity.
 */
public class OrderDetailsAdapter extends BaseAdapter {

    /**
     * Used to start the prescription activity, build the confirmation dialog and show toasts.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    List<PrescriptionOrder> orderList = new ArrayList<>();

    public OrderDetailsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public PrescriptionOrder getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // The holder is created once per inflated view and stored in its tag, so the view lookups
        // run once per row view rather than on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.order_details_item, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final PrescriptionOrder order = orderList.get(position);
        holder.orderIdTv.setText("Order Id: " + order.orderId);
        // A createdOn of ten or more characters shows its first ten. For example, a 24-character
        // timestamp is cut to 10, while a null or shorter value shows an empty string.
        holder.orderDateTv.setText(order.createdOn != null && order.createdOn.length() > 9 ? order.createdOn.substring(0, 10) : "");
        // The active status entry is the current one; without one the last entry is shown.
        String status = "";
        // A null or empty status list leaves the status text empty.
        if (order.orderStatus != null) {
            for (OrderStatus orderStatus : order.orderStatus) {
                status = orderStatus.status;
                if (orderStatus.isActive) {
                    break;
                }
            }
        }
        holder.orderStatusTv.setText(status);
        // Listeners are set again on every bind, since a recycled holder still holds listeners
        // that capture the previous order.
        holder.viewPrescriptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the image list travels, since OrderStatus is not Serializable.
                Intent intent = new Intent(mContext, ViewPriscriptionsActivity.class);
                intent.putExtra("imageUrls", (Serializable) order.prescriptionsList);
                mContext.startActivity(intent);
            }
        });
        // Visibility is set both ways because a recycled row may have been shown or hidden for
        // another order.
        holder.cancelOrderBtn.setVisibility(order.isActive && !order.isCompleted ? View.VISIBLE : View.GONE);
        holder.cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setMessage("Cancel this order?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after "Yes"; "No" just closes the dialog.
                                cancelOrder(order);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        return convertView;
    }

    /**
     * Builds a PharmacyService with the stored token on each call. The request runs on the io
     * scheduler, and the reply is observed on the main thread so the event and toast happen on the
     * UI thread.
     */
    private void cancelOrder(PrescriptionOrder order) {
        PharmacyService pharmacyService = ServiceFactory.createService(PharmacyService.class, AppPreferences.getPocketPillToken(mContext));
        pharmacyService.cancelOrder(order.orderId, "Cancelled by user")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse>() {
                    @Override
                    public ApiResponse call(Throwable throwable) {
                        return new ApiResponse("" + throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse>() {
                    @Override
                    public void call(ApiResponse apiResponse) {
                        // Success sends the event that refreshes the list; any other reply shows a
                        // retry toast.
                        if (apiResponse.success) {
                            EventBus.send("RefreshList");
                        } else {
                            Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Kept by reference and redrawn at once.
     */
    public void setItems(List<PrescriptionOrder> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    /**
     * Caches the five row views looked up once per inflated layout.
     */
    private static class OrderViewHolder {
        TextView orderIdTv, orderDateTv, orderStatusTv;
        Button viewPrescriptionBtn, cancelOrderBtn;

        OrderViewHolder(View view) {
            orderIdTv = (TextView) view.findViewById(R.id.orderIdTv);
            orderDateTv = (TextView) view.findViewById(R.id.orderDateTv);
            orderStatusTv = (TextView) view.findViewById(R.id.orderStatusTv);
            viewPrescriptionBtn = (Button) view.findViewById(R.id.viewPrescriptionBtn);
            cancelOrderBtn = (Button) view.findViewById(R.id.cancelOrderBtn);
        }
    }
}

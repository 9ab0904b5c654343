/*
 * Lists organization branches for a chosen consultant and opens BookAppointmentActivity when a
 * branch row is tapped. The consultant, patient and selected date are fixed at construction, while
 * the branch list starts empty and is filled through setItems. Each row shows the branch name, its
 * first letter upper-cased as an initial, and its vicinity. Rows use a view holder kept in the
 * view's tag so recycled rows skip the lookups. The tap handler packs the three constructor values
 * and the tapped branch into a Bundle under the key constants so the target activity can read
 * them.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.BookAppointmentActivity;
import com.talbeno.pocketpill.drugdictionary.model.BranchLogin;
import com.talbeno.pocketpill.drugdictionary.model.PatientDetails;
import com.talbeno.pocketpill.drugdictionary.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

public class BranchListAdapter extends BaseAdapter {

    /**
     * Bundle keys for the receiving activity; the selected date travels under the literal
     * "_selectedDate" instead of a constant.
     */
    public static final String _consultantUerDTO = "_consultantUerDTO";
    public static final String _patientDTO = "_patientDTO";
    public static final String _branchLoginDTO = "_branchLoginDTO";
    public static final String _appointmentDTO = "_appointmentDTO";
    ProgressDialog progressDialog;
    List<BranchLogin> branchLoginDTOList;
    private Context mContext;
    private UserDetails consultantUserDTO;
    private PatientDetails patientDTO;
    private org.joda.time.DateTime selectedDateTime;
    private LayoutInflater mInflater;

    public BranchListAdapter(Context context, UserDetails consultantUserDTO, PatientDetails patientDTO, org.joda.time.DateTime selectedDateTime) {
        this.mContext = context;
        this.consultantUserDTO = consultantUserDTO;
        this.patientDTO = patientDTO;
        this.selectedDateTime = selectedDateTime;
        // Starts empty, so getCount returns 0 until setItems is called.
        branchLoginDTOList = new ArrayList<BranchLogin>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return branchLoginDTOList.size();
    }


    @Override
    public BranchLogin getItem(int position) {
        return branchLoginDTOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BranchViewHolder branchViewHolder;
        // Only a newly inflated row gets a new holder; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.branch_list_view_adapter_item, parent, false);
            branchViewHolder = new BranchViewHolder(convertView);
            convertView.setTag(branchViewHolder);
        } else {
            branchViewHolder = (BranchViewHolder) convertView.getTag();

        }
        branchViewHolder.mBranchName.setText(branchLoginDTOList.get(position).organizationBranch.name);
        // The guard keeps an empty name away from charAt(0); for "city clinic" the initial becomes
        // "C".
        if (branchLoginDTOList.get(position).organizationBranch.name.length() > 0)
            branchViewHolder.mInitial.setText("" + branchLoginDTOList.get(position).organizationBranch.name.toUpperCase().charAt(0));
        branchViewHolder.mLocation.setText(branchLoginDTOList.get(position).organizationBranch.vicinity);

        // Each bind sets a new listener, replacing the one from the row's earlier position, so a
        // recycled row opens the branch it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, BookAppointmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(_consultantUerDTO, consultantUserDTO);
                bundle.putSerializable(_branchLoginDTO, branchLoginDTOList.get(position));
                // Joda's DateTime is Serializable, which lets it travel in the Bundle.
                bundle.putSerializable("_selectedDate", selectedDateTime);
                bundle.putSerializable(_patientDTO, patientDTO);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * The list is kept by reference and must not be null, since isEmpty is called on it. An empty
     * list invalidates the data set; a non-empty one sends a normal change notification.
     */
    public void setItems(List<BranchLogin> branchLoginDTOList) {
        this.branchLoginDTOList = branchLoginDTOList;
        if (this.branchLoginDTOList.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    private static class BranchViewHolder {

        TextView mInitial;
        TextView mBranchName, mLocation;

        BranchViewHolder(View view) {
            mBranchName = (TextView) view.findViewById(R.id.txtOrganizationBranchName);
            mLocation = (TextView) view.findViewById(R.id.txtOrganizationLocation);
            mInitial = (TextView) view.findViewById(R.id.hospital_initial);
        }

    }
}

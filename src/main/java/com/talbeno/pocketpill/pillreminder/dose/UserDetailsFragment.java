/*
 * Fills the profile form (name, email, date of birth and gender) with the user stored in
 * AppPreferences. If no user is stored, every field stays empty. Edits made in the form aren't
 * saved anywhere by this code.
 */
package com.talbeno.pocketpill.pillreminder.dose;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;

public class UserDetailsFragment extends Fragment {

    private UserInfo userDTO;
    private RadioButton radioFemale, radioMale;
    private RadioGroup radioSex;
    private EditText etCreateFirstName, etCreate_email, etDOB;

    public static Fragment getInstance(){
      return   new UserDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details,container,false);

        etCreateFirstName = (EditText)view.findViewById(R.id.etCreateFirstName);
        etCreate_email = (EditText)view.findViewById(R.id.etCreate_email);
        etDOB = (EditText)view.findViewById(R.id.etDOB);
        radioSex = (RadioGroup)view.findViewById(R.id.radioSex);
        radioFemale = (RadioButton)view.findViewById(R.id.radioFemale);
        radioMale = (RadioButton)view.findViewById(R.id.radioMale);


        // A null user leaves the form blank, and each null field leaves its own view untouched.
        userDTO = AppPreferences.getUser(getActivity());
        if (userDTO != null) {
            if (userDTO.fullName != null) {
                etCreateFirstName.setText(userDTO.fullName);
            }
            if (userDTO.email != null) {
                etCreate_email.setText(userDTO.email);
            }
            if (userDTO.gender != null) {
                // The comparison ignores case, so "male" checks Male. Any other non-null value,
                // such as "other", checks Female, and a null gender leaves both buttons unchecked.
                if(userDTO.gender.equalsIgnoreCase("Male")){
                    radioMale.setChecked(true);
                }else{
                    radioFemale.setChecked(true);
                }
            }
            if (userDTO.dob != null) {
                etDOB.setText(userDTO.dob);
            }
        }

        return view;
    }

}

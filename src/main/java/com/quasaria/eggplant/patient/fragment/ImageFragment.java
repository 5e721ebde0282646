/*
 * Fetches the image list for one patient from the server and shows it in a grid. The patient code
 * arrives in the fragment arguments under VISIBLE_IMAGE_CODE and is read in onCreateView.
 * onActivityCreated then builds the grid adapter and calls getData, whose asynchronous callback
 * hands the parsed images to that adapter. The request is signed from a fresh nonce and timestamp
 * and carries the stored user id, token and hospital code.
 */
package com.quasaria.eggplant.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.adapter.Adapter_Image;
import com.quasaria.eggplant.patient.entity.CaseCommonCase;
import com.quasaria.eggplant.patient.entity.CommonImage;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ImageFragment extends BaseFragment {
    /**
     * The creator must store the patient code in the arguments under this key, and getArguments()
     * must be non-null when the view is created.
     */
    public static final String VISIBLE_IMAGE_CODE="case_fragment_code";
    private GridView gri_fragment_image_gridview;
    private String PatientCode;

    Adapter_Image adapter_image;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Read here, before onActivityCreated, so PatientCode is already set when getData builds
        // the request.
        PatientCode=bundle.getString(VISIBLE_IMAGE_CODE);

        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gri_fragment_image_gridview=(GridView) getView().findViewById(R.id.gri_fragment_image_gridview);

        adapter_image=new Adapter_Image(getActivity());

        gri_fragment_image_gridview.setAdapter(adapter_image);

        // Runs after setAdapter so the callback has adapter_image to fill.
        getData();
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void setWidgetState() {

    }

    /**
     * Each call makes a new nonce and timestamp and passes the parsed list to
     * adapter_image.addrest.
     */
    public void getData(){
        // Nonce and Timestamp are held in locals so the values sent are the same ones passed to
        // getSign. Signing values other than those sent would produce a different Signature.
        final String Nonce = EncryptUtil.getNonce();
        final String Timestamp = EncryptUtil.getTime();
        JsonObject json=new JsonObject();
        json.addProperty("ToKenType", 0);
        json.addProperty("Nonce", Nonce);
        json.addProperty("Timestamp", Timestamp);
        json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
        // Missing preferences fall back to empty strings, so the request is still sent without a
        // stored login.
        json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", getActivity()));
        json.addProperty("AccessToken", PreferencesUtil.getPreferences("user_token", "", getActivity()));
        json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode","", getActivity()));
        json.addProperty("PatientCode", PatientCode);//病历号
        Ion.with(getActivity())
                .load("https://openapi.example/1.4.2/api/Patient/GetPatientImageList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On a network or parsing failure the progress dialog is closed and the
                        // grid is left as it was.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();

                        }else {
                            int code = result.get("ErrorCode").getAsInt();
                            // Code 0 parses the images, and -1 and 1 to 4 each show the server's
                            // ErrorMessage. Any other code matches no case, so nothing is shown
                            // and the progress dialog is not closed here.
                            switch (code) {
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    Gson gson=new Gson();
                                    final Type type = new TypeToken<CaseCommonCase>() {

                                    }.getType();

                                    // The whole response is mapped onto CaseCommonCase, and only
                                    // its imageList goes to the adapter.
                                    CaseCommonCase register = gson.fromJson(result,type);

                                    List<CommonImage> list=register.imageList;
                                    adapter_image.addrest(list);
                                    break;
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }
                });
    }

}

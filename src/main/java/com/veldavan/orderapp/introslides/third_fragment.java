/*
 * Inflates the third intro slide using the same four-way language choice as the other slides. The
 * codes "1", "2" and "4" select the base, _ja and _ko layouts, and every other code selects _en.
 */
package com.veldavan.orderapp.introslides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldavan.orderapp.R;
import com.veldavan.orderapp.utils.LangUtils;

public class third_fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The code must be non-null, since equals is called on it directly.
        String lang_number = LangUtils.INSTANCE.getLangNumber();
        // Inflate the layout for this fragment
        if(lang_number.equals("1"))
            return inflater.inflate(R.layout.thirdslide,container,false);
        else{
            // Layouts are inflated unattached because the fragment manager attaches the returned
            // view to the container itself.
            if(lang_number.equals("2"))
                return inflater.inflate(R.layout.thirdslide_ja,container,false);
            else {
                // Any code besides "1", "2" and "4", such as "3", falls back to the _en layout.
                if(lang_number.equals("4"))
                    return inflater.inflate(R.layout.thirdslide_ko,container,false);
                else
                    return inflater.inflate(R.layout.thirdslide_en,container,false);
            }
        }
    }
}

/*
 * Evaluation-list adapter that inherits all row building and data handling from
 * EvaluateBaseAdapter; its click handler defers to the parent and adds no cases.
 */
package com.valrarix.doctor.adapter.evaluate;

import android.content.Context;
import android.view.View;

/**
 * 类：EvaluateAdapter 评价列表适配器
 *
 */

public class EvaluateAdapter extends EvaluateBaseAdapter{

    public EvaluateAdapter(Context context){
        super(context);
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

        }
    }
}

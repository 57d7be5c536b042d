/*
 * Lists the report type labels from the report_type string array and lets the user pick one.
 * Clicking a row builds an intent to ReportQuestionActivity that carries every extra this activity
 * was started with, plus the chosen label under "type". It then finishes this screen, so pressing
 * back from the report page skips the type list. The adapter reads reportTypes and context from
 * the enclosing activity, so onCreate sets both before the list is bound.
 */
package com.garsavex.questionlibrary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavex.questionlibrary.R;

public class ReportTypeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private String[] reportTypes;
    /**
     * Set to this activity in onCreate before initData, which needs it for the layout manager; the
     * row click also uses it as the intent's source.
     */
    private Context context;

    @Override
    protected void initData() {
        super.initData();
        setTitle(R.string.report_question);
        reportTypes = getResources().getStringArray(R.array.report_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ReportTypeAdapter());
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView = findViewById(R.id.rv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_type);
        context = this;
        initView();
        initData();
    }

    class ReportTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;

        public ReportTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
        }
    }

    class ReportTypeAdapter extends RecyclerView.Adapter<ReportTypeViewHolder> {
        @Override
        public void onBindViewHolder(ReportTypeViewHolder holder,
                                     @SuppressLint("RecyclerView") final int position) {
            // position is captured as final so the click handler sends the label of the row it was
            // bound to.
            holder.contentView.setText(reportTypes[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReportQuestionActivity.class);
                    Bundle bundle = getIntent().getExtras();
                    // With no incoming extras a fresh bundle is used; otherwise the existing
                    // extras, such as the question id under "8567", are passed on to the report
                    // page.
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("type", reportTypes[position]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @NonNull
        @Override
        public ReportTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_report_type, null);
            return new ReportTypeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until initData loads the array, so a bind before that shows an empty list.
            return reportTypes != null ? reportTypes.length : 0;
        }
    }
}

/*
 * Lets the user choose an employee and a date, then loads that employee's picking summary for the
 * date and lists it as rows. The employee list and the row list are fields that the dispatch
 * callbacks clear and refill in place before notifying their adapters, so each adapter must be
 * built over that same list object. A new date arrives from the host activity through
 * setSelectedDate once the date dialog closes. The load button stays disabled until the spinner
 * reports a selection.
 */
package com.nornemex.farmmanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.nornemex.farmmanager.R;

import unnamed.DispatchCallback;
import unnamed.DatePickerFragment;
import unnamed.DispatcherAdapter;
import unnamed.FilterableAdapter;
import unnamed.HouseSummary;
import unnamed.PickingLine;
import unnamed.Picker;
import unnamed.PickerListRequest;
import unnamed.PickerListResult;
import unnamed.PickingSummaryRequest;
import unnamed.PickingSummaryResult;
import unnamed.ProductTotal;
import unnamed.ServiceLocatorHolder;
import unnamed.TitledFragment;

public class HarvesterOverviewActivityFragment extends TitledFragment {

    /**
     * Looked up in onCreateView and used for both the picker list request and the summary
     * requests.
     */
    private DispatcherAdapter harvesterService;
    private Spinner employeeSpinner;
    private Button dateButton;
    private Button loadButton;
    /**
     * Set to now in onCreateView and replaced by setSelectedDate. It is also sent to the date
     * dialog as its starting value.
     */
    private Date selectedDate;
    /**
     * Shared with employeeAdapter, so the picker result is copied into it instead of replacing the
     * list.
     */
    private List<Picker> employees = new ArrayList<>();
    FilterableAdapter<Picker> employeeAdapter;
    /**
     * Shared with rowAdapter. Each load clears it first, so rows from an earlier employee or date
     * never mix with new ones.
     */
    List<OverviewRow> overviewRows = new ArrayList<>();
    RowAdapter rowAdapter;

    public HarvesterOverviewActivityFragment() {
    }

    /**
     * The date is always stored, but the button label is updated only once the view has been
     * created.
     */
    public void setSelectedDate(Date date) {
        selectedDate = date;
        if (dateButton != null) {
            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            dateButton.setText(dateFormat.format(date));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_harvester_overview, container, false);

        harvesterService = ServiceLocatorHolder.getInstance().lookup(DispatcherAdapter.class);
        // If this callback runs before the adapter and spinner are created further down, the null
        // checks skip the refresh. The adapter, built later over the same list, then shows the
        // filled list.
        harvesterService.dispatch(new PickerListRequest(true), new DispatchCallback<PickerListRequest, PickerListResult>() {
            @Override
            public void onComplete(PickerListResult pickerListResult, PickerListRequest pickerListRequest) {
                if (pickerListResult != null && pickerListResult.getPickers() != null) {
                    employees.clear();
                    employees.addAll(pickerListResult.getPickers());
                    if (employeeAdapter != null) {
                        employeeAdapter.notifyDataSetChanged();
                    }
                    if (employeeSpinner != null) {
                        // Each refresh leaves the spinner with no selected employee.
                        employeeSpinner.setSelection(AdapterView.INVALID_POSITION);
                    }
                }
            }
        });

        selectedDate = new Date();
        employeeSpinner = view.findViewById(R.id.employeeSpinner);
        dateButton = (Button) view.findViewById(R.id.dateButton);
        loadButton = (Button) view.findViewById(R.id.loadButton);

        // Enabled by onItemSelected once an employee is chosen.
        loadButton.setEnabled(false);

         {
            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            dateButton.setText(dateFormat.format(selectedDate));
            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getFragmentManager returns null when the fragment is not attached, and the
                    // click is then ignored.
                    FragmentManager fm = getFragmentManager();
                    if (fm == null) { return; }
                    Bundle b = new Bundle();
                    // The current selection is passed as epoch milliseconds so the dialog opens on
                    // it. The picked date returns through the host activity's onDateSelected.
                    b.putLong("CurrentDate", selectedDate.getTime());
                    DatePickerFragment newFragment = new DatePickerFragment();
                    newFragment.setArguments(b);
                    newFragment.show(fm, "datePicker");
                }
            });
        }

        employeeAdapter = new FilterableAdapter<Picker>(this.getContext(), employees);
        employeeAdapter.notifyDataSetChanged();
        employeeSpinner.setAdapter(employeeAdapter);
        employeeSpinner.setSelection(AdapterView.INVALID_POSITION);
        employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                loadButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (loadButton != null) {
                    loadButton.setEnabled(false);
                }
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedItem returns null when nothing is selected, for example before the
                // employee list has loaded.
                Picker employee = (Picker)employeeSpinner.getSelectedItem();
                Date date = selectedDate;

                if (employee == null) {
                    loadButton.setEnabled(false);
                    Toast.makeText(loadButton.getContext(), "Select Employee", Toast.LENGTH_LONG).show();
                    return;
                }

                // Falls back to the current date when none is stored.
                if (date == null) {
                    date = new Date();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(loadButton.getContext());
                dialogBuilder.setTitle("Loading....");
                // The dialog has only a title and is dismissed at the end of the summary callback,
                // after the rows are rebuilt.
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                harvesterService.dispatch(new PickingSummaryRequest(date, employee), new DispatchCallback<PickingSummaryRequest, PickingSummaryResult>() {
                    @Override
                    public void onComplete(PickingSummaryResult pickingSummaryResult, PickingSummaryRequest pickingSummaryRequest) {

                        // Cleared even when the result is null, so a failed load shows an empty
                        // list.
                        overviewRows.clear();

                        // Rows are built in two groups. Product totals come first, labelled Total
                        // with the product name and picked quantity. Then each house adds one row
                        // per product line, labelled with the house name and the line code. For
                        // example, two totals and one house with three lines give five rows, the
                        // first two labelled Total.
                        if (pickingSummaryResult != null && pickingSummaryResult.getPickingSheet() != null) {
                            if (pickingSummaryResult.getPickingSheet().getTotals() != null) {
                                for (ProductTotal item : pickingSummaryResult.getPickingSheet().getTotals()) {
                                    OverviewRow overviewRow = new OverviewRow();
                                    overviewRow.category = "Total";
                                    overviewRow.name = item.getName();
                                    // Quantities are turned into strings because every OverviewRow
                                    // field is shown as text.
                                    overviewRow.hours = Integer.toString(item.getPickedQty());
                                    overviewRows.add(overviewRow);
                                }
                            }
                            if (pickingSummaryResult.getPickingSheet().getHouses() != null) {
                                for (HouseSummary house : pickingSummaryResult.getPickingSheet().getHouses()) {
                                    String houseCode = house.getName();
                                    for (PickingLine item : house.getProducts()) {
                                        OverviewRow overviewRow = new OverviewRow();
                                        overviewRow.category = houseCode;
                                        overviewRow.name = item.getCode();
                                        overviewRow.hours = Integer.toString(item.getQuantity());
                                        overviewRows.add(overviewRow);
                                    }
                                }
                            }
                        }

                        if (rowAdapter != null) {
                            rowAdapter.notifyDataSetChanged();
                        }
                        alertDialog.dismiss();
                    }
                });
            }
        });

        ListView rowList = (ListView) view.findViewById(R.id.overviewListView);
        // This is the same list object that the load callback clears and refills.
        rowAdapter = new RowAdapter(this.getContext(), R.layout.picker_job_item, overviewRows);
        rowAdapter.notifyDataSetChanged();
        rowList.setAdapter(rowAdapter);

        return view;
    }

    /**
     * Reuses a recycled row view when one is given and caches its three text views in a RowHolder
     * tag, so the view lookups run once per inflated row.
     */
    class RowAdapter extends ArrayAdapter<OverviewRow> {

        public RowAdapter(Context context, int resource, List<OverviewRow> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.picker_job_item, null);
            }

            RowHolder holder = (RowHolder)v.getTag();
            if (holder == null) {
                holder = new RowHolder();
                holder.labelView = (TextView)v.findViewById(R.id.taskDate);
                holder.nameView = (TextView)v.findViewById(R.id.taskName);
                holder.amountView = (TextView)v.findViewById(R.id.taskNumber);
                v.setTag(holder);
            }

            OverviewRow row = (OverviewRow)this.getItem(position);
            holder.labelView.setText(row.category);
            holder.nameView.setText(row.name);
            holder.amountView.setText(row.hours);

            return v;
        }
    }

    class RowHolder {
        TextView labelView;
        TextView nameView;
        TextView amountView;

        private RowHolder() {
        }
    }

    /**
     * One displayed row. category goes to the taskDate view, name to taskName and hours to
     * taskNumber.
     */
    class OverviewRow {
        String category;
        String name;
        String hours;

        private OverviewRow() {
        }
    }
}

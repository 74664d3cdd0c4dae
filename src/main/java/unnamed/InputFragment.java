/*
 * Shows a form with two text fields and a submit button, and turns a submission into a Contact
 * that is sent as a ContactRequest through the RequestDispatcher. The text watchers copy each
 * field into primaryText and secondaryText, and the button is enabled once the name field has
 * text. When the dispatch completes, the host activity is told through SubmitListener. The host
 * must implement SubmitListener and be an AppCompatActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class InputFragment extends TitledFragment {

    private String primaryText;

    private String secondaryText;

    private Button submitButton;

    private InputFragment.SubmitListener listener;

    private RequestDispatcher controller;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SubmitListener fails here with ClassCastException.
        listener = (InputFragment.SubmitListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dispatcher is looked up in onCreate, which runs before onCreateView builds the click
        // handler that uses it.
        controller = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input, container, false);

        EditText primaryEdit = (EditText)view.findViewById(R.id.itemListPrimaryEdit);
        primaryEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // primaryText stays null until the user first edits this field.
                InputFragment.this.primaryText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText nameEdit = (EditText)view.findViewById(R.id.itemListNameEdit);

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFragment.this.secondaryText = s.toString();
                // The null check covers text changes that arrive before submitButton is assigned
                // further down this method.
                if ((InputFragment.this.submitButton!=null) &&
                        (!TextUtils.isEmpty(InputFragment.this.secondaryText))) {
                    InputFragment.this.submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton = (Button)view.findViewById(R.id.itemListSubmitButton);
        // The button starts disabled and waits for the name field to get text.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the click listener makes the button fire once, so repeated taps cannot
                // dispatch duplicate ContactRequests.
                InputFragment.this.submitButton.setOnClickListener(null);

                final Contact contact = new Contact();
                contact.setActive(true);
                // The reference falls back to the name when the primary field is empty; for
                // example, a primary of "" and a name of "Smith" give the reference "Smith".
                contact.setReference(TextUtils.isEmpty(InputFragment.this.primaryText) ? InputFragment.this.secondaryText : InputFragment.this.primaryText);
                contact.setName(InputFragment.this.secondaryText);
                contact.setCustomer(true);

                // The listener is captured before dispatch, so the completion callback still holds
                // it even if onDetach later sets the field to null.
                final SubmitListener submitListener = InputFragment.this.listener;

                controller.dispatch(new ContactRequest(contact), new DispatchCallback<ContactRequest, ContactResult>() {
                    @Override
                    public void onComplete(ContactResult data, ContactRequest request) {
                        submitListener.onSubmit(contact);
                    }
                });

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Casts the host to AppCompatActivity and sets the title only when a support action bar
        // exists.
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar!=null) {
            actionBar.setTitle(R.string.title_input);
        }

    }

    public interface SubmitListener {
        void onSubmit(Contact contact);
    }

}

/*
 * Shows one mail in a button-action area: it composes a new mail when the object's id is -1, and
 * otherwise shows an existing mail with a reply action. The constructor registers the area with
 * the shared MailModel and reads recipient ids from the object. requestData asks two string models
 * for resources, and once isDataReady reports all three models ready, initializeControls wires the
 * views and updateControls fills them. Sending locks the area and calls MailModel.create, and the
 * model's onSuccess or onFail callback unlocks it. A reply either opens a new MailArea at once or
 * first asks the model to add the sender as a contact, then continues from onContactsChanged.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.buttonactions.MailModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class MailArea extends ButtonActionArea implements MailModel.IMailsModelListener {

    private EditText m_body;
    private TextView m_contacts;
    private GEditText m_subject;
    private GTextView m_date;
    private GButton m_send;

    /**
     * The mail model is one shared instance, while each area gets its own string models.
     */
    private MailModel m_mdlMails = MailModel.getInstance();
    private StringsModel m_mdlStrings = new StringsModel();
    private PCStringsModel m_mdlPCStrings = new PCStringsModel();

    private ObjectData m_data;

    private ListView m_listContacts = null;
    /**
     * Set only after create is called, so onSuccess can tell a finished send from other model
     * replies.
     */
    private boolean m_sending = false;

    /**
     * Resource keys requested in requestData. ids[0] is the subject hint, ids[1] the reply area
     * title and ids[2] is passed to the reply dialog.
     */
    private int[] ids = new int[] {61, 77, 81};
    /**
     * idsPC[0] is the contacts hint and picker title, idsPC[1] the body hint, idsPC[2] the picker
     * button and idsPC[3] is passed to the reply dialog.
     */
    private int[] idsPC = new int[] {77, 80, 71, 70};

    /**
     * Ids of the contacts chosen as recipients, in the order setContacts shows them.
     */
    private List<Integer> m_addresses = new ArrayList<Integer>();

    /**
     * Read only in initializeControls, so receiversDisabled must be called before that to hide the
     * contact picker.
     */
    private boolean m_receiversDisabled = false;

    public MailArea(String title, int selector, ObjectData obj) {
        super(title, selector);


        registerListener(m_mdlMails, this);
        m_data = obj;
        // Falls back to an empty list when the object carries no LIST_INTEGERS property.
        m_addresses = m_data.getProperty(ObjectProperty.LIST_INTEGERS) != null ?
                m_data.getProperty(ObjectProperty.LIST_INTEGERS) : new ArrayList<Integer>();
    }

    @Override
    public void requestData() {
        // Each model is given its keys and then updated; isDataReady waits for all of them.
        m_mdlPCStrings.request(idsPC);
        m_mdlPCStrings.update();
        m_mdlStrings.request(ids);
        m_mdlStrings.update();
    }

    @Override
    protected int getLayoutResorce() {
        return R.layout.area_buttonactions_mail;
    }

    @Override
    public void onUpdateFinish(MailModel mdl) {
    }

    @Override
    public void onFail(Throwable e) {
        // Clears the sending flag so a later onSuccess does not close the action.
        m_sending = false;
        unlock();
    }

    @Override
    public void onSuccess(String error) {
        unlock();
        // Any non-empty error text is shown in a message. An empty or null error closes the
        // action, but only while a send is in progress.
        if (error != null && error.length() > 0) {
            showMessage(m_layout.getContext(), null, getTitle(), error, getSelector());
        } else if (m_sending) {
            getLocationScreen().getButtonsPanel().closeCurrentAction();
        }
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onMailsChanged(ObjectData receiverData) {
    }

    @Override
    public boolean isDataReady() {
        return m_mdlMails.isDataReady() &&
                m_mdlPCStrings.isDataReady() && m_mdlStrings.isDataReady();
    }

    @Override
    public void updateControls() {

        // setContacts joins the recipient names into m_contacts. The next line then sets the text
        // again from the ADDRESS property, so that value is what is shown after this call.
        setContacts();
        m_contacts.setText((CharSequence) m_data.getProperty(ObjectProperty.ADDRESS));

        m_subject.setText(m_data.getName());
        // m_date is null for a new mail because initializeControls removed its row.
        if (m_date != null)
            if (m_data.getProperty(ObjectProperty.DATE) != null) {
                m_date.setText((CharSequence) m_data.getProperty(ObjectProperty.DATE));
            }
        String description = m_data.getProperty(ObjectProperty.DESCRIPTION);
        // The trailing newline puts the caret for a new mail on a fresh line below any preset
        // text.
        m_body.setText(description != null ? description + "\n" : "");

        if (m_data.getId() == -1) { // new mail
            // For a new mail, puts the caret at the end, focuses the body and toggles the soft
            // keyboard.
            int textLength = m_body.getText().length();
            m_body.setSelection(textLength, textLength);

            m_body.requestFocus();
            InputMethodManager inputMgr = (InputMethodManager) GameActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.toggleSoftInput(0, 0);
        }

        // Runs after the body is filled so the send button matches the loaded text.
        toggleButtons();

        unlock();
    }

    /**
     * For each recipient id in order, scans the contacts for matching ids and joins their names
     * with commas. Ids with no matching contact add nothing. Example: addresses [5, 9] with
     * contacts 9 "Bob" and 5 "Ann" gives "Ann,Bob".
     */
    private void setContacts() {
        StringBuffer contacts = new StringBuffer();
        for (Integer addr : m_addresses) {
            for (ObjectData data : m_mdlMails.getContacts()) {
                if (data != null) {
                    if (data.getId() == addr) {
                        if (contacts.length() > 0)
                            contacts.append(",");
                        contacts.append(data.getName());
                    }
                }
            }
        }
        m_contacts.setText(contacts.toString());
    }

    /**
     * Sending needs a non-empty body and either a picture id other than -1 or at least one
     * recipient. A new mail with picture id -1 and no recipients stays disabled whatever the body
     * holds.
     */
    private void toggleButtons() {
        m_send.setEnabled(
                ((m_data.getPictureId() != -1) || (m_addresses.size() > 0)) &&
                (m_body.getText().length() > 0)
        );
    }

    @Override
    public void initializeControls() {
        super.initializeControls();

        m_contacts = (TextView) m_layout.findViewById(R.id.id_area_buttonactions_mail_contacts);
        String hint = m_mdlPCStrings.getResource(idsPC[0]);
        // Drops the last character of the resource, so the resource must be at least one character
        // long or substring throws.
        m_contacts.setHint(hint.substring(0, hint.length() - 1));

        // The contact picker opens only for new mails whose receivers are not disabled.
        if (m_data.getId() == -1 && !m_receiversDisabled) {
            RelativeLayout frameContacts = (RelativeLayout) m_layout.findViewById(R.id.id_area_buttonactions_mail_framecontacts);
            registerClickListener(frameContacts, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContacts();
                }
            });
        }

        m_subject = (GEditText)m_layout.findViewById(R.id.id_area_buttonactions_mail_theme);
        // The subject is editable only while composing.
        m_subject.setEnabled(m_data.getId() == -1);
        m_subject.setHint(m_mdlStrings.getResource(ids[0]));

        m_date = (GTextView)m_layout.findViewById(R.id.id_area_buttonactions_mail_time);
        // A new mail has no date, so its row is removed from the layout and m_date is cleared.
        if (m_data.getId() == -1) { // new mail
            LinearLayout layoutDate = (LinearLayout) m_layout.findViewById(R.id.id_area_buttonactions_mail_timelayout);
            ViewGroup parent = (ViewGroup) layoutDate.getParent();
            parent.removeView(layoutDate);
            m_date = null;
        }

        m_body = (EditText)m_layout.findViewById(R.id.id_area_buttonactions_mail_body);
        if (m_data.getId() != -1) { // show mail
            // An existing mail's body cannot take focus, which keeps it from keyboard edits.
            m_body.setFocusable(false);
        }

        // Recomputes the send button state after every edit of the body.
        m_body.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                toggleButtons();
            }
        });
        hint = m_mdlPCStrings.getResource(idsPC[1]);
        m_body.setHint(hint.substring(0, hint.length() - 1));

        m_send = (GButton)m_layout.findViewById(R.id.id_area_buttonactions_mail_create);
        if (m_data.getId() != -1) { // show mail
            // For an existing mail the same button shows the reply drawable and opens the reply
            // dialog.
            m_send.setBackgroundResource(R.drawable.button_reply_selector);
        }
        registerClickListener(m_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_data.getId() == -1) {
                    // The area stays locked until the model calls onSuccess or onFail.
                    lock();
                    m_mdlMails.create(m_addresses,m_subject.getText().toString(),m_body.getText().toString());
                    m_sending = true;
                } else {
                    showDialog(getViewGroup().getContext(), getSelector(), null, m_mdlStrings.getResource(ids[2]), m_mdlPCStrings.getResource(idsPC[3]), new IDialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick() {
                            // A result of 0 means the sender's address matches no contact. The
                            // contact is added first, and the reply resumes in onContactsChanged.
                            int id = checkAddress();
                            if (id == 0) {
                                lock();
                                m_mdlMails.addContact(m_data.getProperty(ObjectProperty.ADDRESS));
                            }                            else {
                                showNewMailArea();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Compares the ADDRESS property with contact names exactly and case-sensitively, and returns
     * the first match's id. It returns 0 when the address is null or nothing matches, so 0 means
     * not found.
     */
    protected int checkAddress() {
        String addr = m_data.getProperty(ObjectProperty.ADDRESS);
        if (addr != null) {
            for (ObjectData data : m_mdlMails.getContacts())
                if (data.getName().compareTo(addr) == 0)
                    return data.getId();
        }
        return 0;
    }

    protected void showNewMailArea() {
        final int id = checkAddress();
        // Does nothing if the sender is still not a contact.
        if (id != 0) {
            String prefix = "Fw: ";
            // Picture ids 1 and 3 get "Re: ", all others "Fw: ". The prefix is skipped if the name
            // already starts with it, so "Hello" becomes "Re: Hello" while "Re: Hello" stays the
            // same.
            if (m_data.getPictureId() == 1 || m_data.getPictureId() == 3)
                prefix = "Re: ";
            final ObjectData mail = new ObjectData(-1, m_data.getName().startsWith(prefix) ? m_data.getName() : prefix + m_data.getName(), 0);
            String description = m_data.getProperty(ObjectProperty.DESCRIPTION);
            // Quotes the old body with ">" only when it is longer than one character; otherwise
            // the new body is empty.
            mail.setProperty(ObjectProperty.DESCRIPTION, description != null && description.length() > 1 ? ">" + description : "");
            mail.setProperty(ObjectProperty.ADDRESS, m_data.getProperty(ObjectProperty.ADDRESS));
            // The reply goes to exactly one recipient, the contact found by checkAddress.
            mail.setProperty(ObjectProperty.LIST_INTEGERS, new ArrayList<Integer>(Arrays.asList(id)));
            final MailArea prevArea = this;
            // The new area is built and shown on the UI thread, with this area kept as the
            // previous one.
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {

                    MailArea area = new MailArea(
                        m_mdlStrings.getResource(ids[1]),
                        getSelector(),
                            mail);
                    area.setPrevAreaMode(MODE_PREV_AREA_CLOSE);
                    getLocationScreen().getButtonsPanel().setAction(area, prevArea);
                    }
            });
        }
    }

    @SuppressLint("InflateParams")
    protected void showContacts() {

        // The list is created once with a height of 200 dp. On later calls it is detached from its
        // old dialog, because an Android view can have only one parent.
        if (m_listContacts == null) {
            m_listContacts = new ListView(m_layout.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(200 * ViewHelper.getDensity()));
            m_listContacts.setLayoutParams(params);
        } else {
            ViewGroup parent = (ViewGroup) m_listContacts.getParent();
            if (parent != null)
                parent.removeView(m_listContacts);
        }

        final List<ObjectData> finalList = m_mdlMails.getContacts();

        // The layout resource -1 is never used, because getView inflates each row itself.
        final ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData>(m_layout.getContext(), -1, m_mdlMails.getContacts()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = (LinearLayout)convertView;
                final ObjectData data = getItem(position);
                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater)m_layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = (LinearLayout)vi.inflate(R.layout.row_checkbox_name, null);
                }

                CheckBox item = (CheckBox)convertView.findViewById(R.id.id_row_checkbox_name_checkbox);
                // The listener is replaced before setChecked, so a recycled row cannot write into
                // the previous contact's state.
                item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The check state is kept in the contact's TYPE property (1 checked, 0
                        // not), so it survives scrolling and is read on confirm.
                        data.setProperty(ObjectProperty.TYPE, isChecked ? 1 : 0);
                    }
                });
                item.setChecked(data.getProperty(ObjectProperty.TYPE) != null && data.getProperty(ObjectProperty.TYPE) == 1);

                GTextView name = (GTextView) convertView.findViewById(R.id.id_row_checkbox_name_name);
                name.setText((CharSequence) data.getName());

                return convertView;
            }
        };

        m_listContacts.setAdapter(adapter);

        showDialog(m_layout.getContext(), null, m_mdlPCStrings.getResource(idsPC[0]), null, m_listContacts, m_mdlPCStrings.getResource(idsPC[2]), new IDialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                // On confirm, rebuilds the recipients from the contacts whose TYPE is 1, in list
                // order, then refreshes the names and the send button.
                m_addresses.clear();
                for (ObjectData data : finalList) {
                    if (data.getProperty(ObjectProperty.TYPE) != null && data.getProperty(ObjectProperty.TYPE) == 1)
                        m_addresses.add(data.getId());
                }
                setContacts();
                toggleButtons();
            }
        }, null, null, null, null, null, getSelector());

    }

    public void receiversDisabled() {
        m_receiversDisabled = true;
    }

    @Override
    public void onContactsChanged() {
        // Called after addContact finishes; it unlocks the area and continues the reply with the
        // updated contacts.
        unlock();
        showNewMailArea();
    }

    @Override
    public void onListActiveGroup(List<ObjectData> contacts) {

    }
}

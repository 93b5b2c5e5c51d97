/*
 * A numeric spinner widget: left and right image buttons step a value down or up, and a number
 * field shows it. Value changes are made by writing text into the field: the buttons and setValue
 * set new text, and the inner InputFilterMinMax checks that text against the bounds and the step,
 * stores the accepted number in m_current and refreshes which buttons are enabled. A text watcher
 * then notifies the registered number-changed listeners. Holding a button repeats the step on a
 * timer thread, which hands each text update to the UI thread, and a shared touch listener stops
 * the repeat on release. With a list set, the buttons move through its entries instead of
 * stepping, and the field cannot be typed in.
 */
package ru.ralladex.client.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;

public class GSpinner extends LinearLayout implements AndroidArea.IRemovable {
    /**
     * Callback run after each change of the field's text, passing the spinner so the listener can
     * read getValue().
     */
    public interface IGSpinnerNumberChangedListener {
        void onNumberChanged(GSpinner spinner);
    }

    /**
     * Registered listeners; add, remove, clear and the notify loop all lock on this set, and a
     * listener added twice is kept once.
     */
    protected final Set<IGSpinnerNumberChangedListener> m_listeners = new HashSet<IGSpinnerNumberChangedListener>();

    private ImageButton m_left = null;
    private ImageButton m_right = null;
    private GEditText m_number = null;
    private ImageView m_sign = null;
    /**
     * Holds the bounds used by the filter and the buttons; it starts at 0..0, so until setMin,
     * setMax, setMinMax or setList widen it, only 0 passes the filter.
     */
    private InputFilterMinMax m_filter = null;
    private TextWatcher m_textWatcher = null;
    /**
     * Auto-repeat timer of a held button; non-null only while a repeat runs.
     */
    private Timer m_timer = null;
    /**
     * Last value accepted by the filter or stored by setValue; the buttons and bounds checks
     * compare against it.
     */
    private int m_current = 0;
    /**
     * Optional fixed set of values; m_location is the index of the current entry in it.
     */
    private List<Integer> m_list = null;
    private int m_location = 0;
    /**
     * Amount one button press adds or subtracts when no list is set; the filter also rounds typed
     * input up to a multiple of it.
     */
    private int m_step = 1;

    public GSpinner(Context context) {
        super(context);
        this.init(context);
    }

    public GSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gview_spinner, this, true);

        this.m_sign = (ImageView) this.findViewById(R.id.id_spinner_sign);
        this.m_number = (GEditText) this.findViewById(R.id.id_spinner_number);
        this.m_filter = new InputFilterMinMax(0, 0);
        this.m_number.setFilters(new InputFilterMinMax[]{this.m_filter});

        this.m_textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fireOnAfterTextChanged();
            }
        };

        this.m_number.addTextChangedListener(this.m_textWatcher);

        this.m_left = (ImageButton) this.findViewById(R.id.id_spinner_left);
        this.m_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        });

        // On gaining or losing focus the field is rewritten from m_current, so the shown text
        // matches the stored value again.
        this.m_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                m_number.setText(Integer.toString(m_current));
            }
        });

        // Holding the left button starts a 25 ms fixed-rate repeat of decrement on a Timer thread,
        // but only in step mode; in list mode a long press adds nothing.
        this.m_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (m_list == null) {
                    m_timer = new Timer();
                    m_timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            decrement();
                        }
                    }, 0, 25);
                }

                // The long press is left unconsumed; the click that would follow on release is
                // held back by stopHandler consuming ACTION_UP.
                return false;
            }
        });

        // Shared by both buttons to end an auto-repeat. ACTION_UP during a repeat is reported as
        // consumed, so the button does not also fire a click; ACTION_CANCEL and touches with no
        // repeat running go on to the button's normal handling.
        View.OnTouchListener stopHandler = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (m_timer != null) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        m_timer.cancel();
                        m_timer = null;
                        result = action == MotionEvent.ACTION_UP;
                    }
                }

                return result;
            }
        };

        this.m_left.setOnTouchListener(stopHandler);

        this.m_right = (ImageButton) this.findViewById(R.id.id_spinner_right);
        this.m_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        });

        // Same repeat as the left button, stepping up.
        this.m_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (m_list == null) {
                    m_timer = new Timer();
                    m_timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            increment();
                        }
                    }, 0, 25);
                }

                return false;
            }
        });

        this.m_right.setOnTouchListener(stopHandler);
    }

    /**
     * Enables the right button only below the upper bound and the left only above the lower bound;
     * e.g. with bounds 0..10 and m_current 10, only left stays enabled. A running repeat stops
     * once either button is disabled. Nothing changes while the spinner itself is disabled.
     */
    protected void toggleButtons() {
        if (super.isEnabled()) {
            this.m_right.setEnabled(this.m_current < this.m_filter.getMax());
            this.m_left.setEnabled(this.m_current > this.m_filter.getMin());
            if (this.m_timer != null && (!this.m_right.isEnabled() || !this.m_left.isEnabled())) {
                this.m_timer.cancel();
                this.m_timer = null;
            }
        }
    }

    /**
     * Works out the amount to subtract: m_step in step mode, or in list mode the gap to the
     * previous entry, wrapping from the first to the last. Example: list [10, 20, 50] at location
     * 1 with m_current 20 moves to location 0 and subtracts 10. The text is set on the UI thread
     * because the repeat timer calls this from its own thread; the filter then updates m_current.
     */
    protected void decrement() {
        int value = this.m_step;
        if (this.m_list != null) {
            if (this.m_location == 0) {
                this.m_location = this.m_list.size() - 1;
            } else {
                --this.m_location;
            }

            value = this.m_current - this.m_list.get(this.m_location);
        }

        final int finalValue = value;

        GameActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_number != null) {
                    // Compares against m_current at run time, so a step that would pass the
                    // minimum is skipped rather than clamped: with min 0, m_current 3 and step 5,
                    // the value stays 3.
                    if (m_current - finalValue >= m_filter.getMin()) {
                        m_number.setText(Integer.toString(m_current - finalValue));
                    }
                }
            }
        });
    }

    /**
     * Mirror of decrement: in list mode it moves to the next entry, wrapping from the last to the
     * first, and adds the gap; e.g. [10, 20, 50] at location 2 with m_current 50 wraps to 0 and
     * adds -40, giving 10, which passes the max check.
     */
    protected void increment() {
        int value = this.m_step;
        if (this.m_list != null) {
            if (this.m_location == this.m_list.size() - 1) {
                this.m_location = 0;
            } else {
                ++this.m_location;
            }

            value = this.m_list.get(this.m_location) - this.m_current;
        }

        final int finalValue = value;

        GameActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_number != null) {
                    // Skips a step that would exceed the maximum: with max 10, m_current 8 and
                    // step 5, the value stays 8.
                    if (m_current + finalValue <= m_filter.getMax()) {
                        m_number.setText(Integer.toString(m_current + finalValue));
                    }
                }
            }
        });
    }

    /**
     * Runs from the text watcher after every change to the field's text, including those made by
     * setValue, the buttons and the focus reset.
     */
    protected void fireOnAfterTextChanged() {
        if (!this.m_listeners.isEmpty()) {
            synchronized (this.m_listeners) {
                for (IGSpinnerNumberChangedListener l : this.m_listeners) {
                    l.onNumberChanged(this);
                }
            }
        }
    }

    /**
     * Updates the bounds in place and re-evaluates the buttons; m_current and the shown text are
     * not adjusted to the new range.
     */
    public void setMinMax(int min, int max) {
        this.m_filter.min = min;
        this.m_filter.max = max;
        this.toggleButtons();
    }

    public void setMin(int min) {
        this.m_filter.min = min;
        this.toggleButtons();
    }

    public void setMax(int max) {
        this.m_filter.max = max;
        this.toggleButtons();
    }

    public void addNumberChangedListener(IGSpinnerNumberChangedListener listener) {
        synchronized (this.m_listeners) {
            this.m_listeners.add(listener);
        }
    }

    public void removeNumberChangedListener(IGSpinnerNumberChangedListener listener) {
        synchronized (this.m_listeners) {
            this.m_listeners.remove(listener);
        }
    }

    public void clearNumberChangedListeners() {
        synchronized (this.m_listeners) {
            this.m_listeners.clear();
        }
    }

    /**
     * In list mode a value found in the list also moves m_location to its index; a value not in
     * the list leaves m_current and the text unchanged. The text change passes through the filter
     * and fires the number-changed listeners.
     */
    public void setValue(int value) {
        if (this.m_list != null) {
            this.m_location = this.m_list.indexOf(value);
            if (this.m_location == -1) {
                return;
            }
        }

        this.m_current = value;
        this.m_number.setText(Integer.toString(value));
    }

    public int getValue() {
        return this.m_current;
    }

    public void setSignResId(int resId) {
        if (this.m_sign != null) {
            this.m_sign.setImageResource(resId);
        }
    }

    public void setTextColor(int color) {
        this.m_number.setTextColor(color);
    }

    /**
     * Enables or disables both buttons without regard to the bounds; the number field is editable
     * only when enabled and no list is set.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.m_left.setEnabled(enabled);
        this.m_right.setEnabled(enabled);

        this.m_number.setEnabled(enabled && this.m_list == null);
    }

    /**
     * Switches to list mode: the field becomes read-only and the bounds come from the first and
     * last entries, while an empty list leaves the bounds as they were. The list is stored as
     * given and m_location is not reset here; setValue places it on an entry.
     */
    public void setList(List<Integer> list) {
        this.m_list = list;
        this.m_number.setEnabled(false);
        if (list.size() > 0) {
            this.setMinMax(list.get(0), list.get(list.size() - 1));
        }
    }

    /**
     * Affects button steps and the filter's rounding; in list mode the buttons do not use it.
     */
    public void setStep(int step) {
        this.m_step = step;
    }

    /**
     * Stops any running repeat, detaches every listener this class put on its child views, then
     * drops all number-changed listeners.
     */
    @Override
    public void destroy() {
        if (this.m_timer != null) {
            this.m_timer.cancel();
            this.m_timer = null;
        }
        this.m_number.removeTextChangedListener(this.m_textWatcher);
        this.m_number.setOnFocusChangeListener(null);
        this.m_left.setOnClickListener(null);
        this.m_left.setOnLongClickListener(null);
        this.m_left.setOnTouchListener(null);
        this.m_right.setOnClickListener(null);
        this.m_right.setOnLongClickListener(null);
        this.m_right.setOnTouchListener(null);

        this.clearNumberChangedListeners();
    }

    /**
     * Inner, not static, so filter can read m_step, write m_current and call toggleButtons on the
     * enclosing spinner.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min = Integer.MIN_VALUE;
        private int max = Integer.MAX_VALUE;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Throws NumberFormatException for text that is not an integer.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return this.min;
        }

        public int getMax() {
            return this.max;
        }

        /**
         * Returning null accepts the edit as typed and returning "" drops it. Text that fails to
         * parse, such as an emptied field or a lone minus sign, keeps s at "" and the edit is
         * dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String s = "";

            try {
                String strDest = dest.toString();
                // Rebuilds the field text as it would read with source replacing dstart..dend.
                String textInput = strDest.substring(0, dstart) + source.toString();
                if (strDest.length() > dend) {
                    textInput = textInput + strDest.substring(dend, strDest.length());
                }

                int input = Integer.parseInt(textInput);
                // Rejects text that parses to zero but has more than one character, such as "00".
                if (input == 0 && textInput.length() > 1) {
                    s = "";
                } else {
                    // input / m_step is integer division, so a value off the step grid moves up to
                    // the next multiple: with m_step 5, input 12 gives temp 10 and becomes 15,
                    // while 10 stays 10.
                    int temp = (int) (Math.floor(input / m_step) * m_step);
                    if (temp != input) {
                        input = temp + m_step;
                    }

                    // A value in range is stored as m_current, rounded as above, and the buttons
                    // are refreshed before the edit is accepted.
                    if (isInRange(min, max, input)) {
                        m_current = input;
                        toggleButtons();
                        s = null;
                    } else {
                        s = "";
                    }
                }
            } catch (NumberFormatException nfe) {
            }

            return s;
        }

        /**
         * Accepts bounds in either order, both ends included: isInRange(0, 10, 5) and
         * isInRange(10, 0, 5) are both true.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}

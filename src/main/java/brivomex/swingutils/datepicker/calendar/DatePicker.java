/*
 * Date entry panel made of a JMaskedDateField and an arrow button that opens a popup month
 * calendar. Each change of the field's "value" property is fired again as this panel's "date"
 * property, so listeners hear typed commits and programmatic changes alike. setDate and calendar
 * choices first pass fireVetoableChange and only then set the field's value, so a refused date
 * never reaches the field. The inner CalendarPanel keeps its own shown month and selected day,
 * rebuilt by refresh, which reads the picker's holiday policy and color override map; its day
 * cells call choose. A policy extending AbstractPolicy triggers refresh through policyListener
 * whenever its answers change.
 */
package brivomex.swingutils.datepicker.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

import brivomex.Common;
import brivomex.swingutils.datepicker.common.AbstractPolicy;

/**
 * Date field with a button that opens a month calendar. The date is read from the text in the
 * field (time of day at midnight); an empty or invalid text is no date. Listeners of the "date"
 * property hear every committed change (typing committed by Enter or focus loss, a day chosen in
 * the calendar, setDate); vetoable listeners of "date" can refuse setDate and calendar choices.
 */
public class DatePicker extends JPanel {

    private static final long serialVersionUID = 1L;

    public static final String PROPERTY_NAME_DATE = "date";

    private final Locale locale;
    private final JMaskedDateField dateField;
    private final JButton popupButton;
    private final JPopupMenu popup = new JPopupMenu();
    private final CalendarPanel calendarPanel;

    private HolidayPolicy holidayPolicy;
    /**
     * Raw map; overrideColor ignores any value that is not a Color, so a wrong value type falls
     * back to the default color.
     */
    private Map colorOverrideMap = new HashMap();

    /**
     * A single listener instance, so setHolidayPolicy can remove from the old policy exactly the
     * listener it added.
     */
    private final ChangeListener policyListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            calendarPanel.refresh();
        }
    };

    /**
     * Picker in the company's date format (the date_format setting, see Common.applyDateFormat);
     * the given DateFormat style is used only when no company format is set.
     */
    public DatePicker(Date initialDate, int dateStyle, Locale locale) {
        // companyDateFormat is static because it must run before the other constructor's super
        // call.
        this(initialDate, companyDateFormat(dateStyle, locale), locale);
    }

    public DatePicker(Date initialDate, DateFormat dateFormat, Locale locale) {
        super(new BorderLayout());
        this.locale = locale;

        // JMaskedDateField works on a non-lenient clone, so later changes to the passed DateFormat
        // do not reach the field.
        dateField = new JMaskedDateField(dateFormat);
        // Set before the value listener is attached, so the initial date fires no "date" event;
        // null leaves the field empty.
        dateField.setValue(stripTime(initialDate));
        dateField.addPropertyChangeListener("value", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // PropertyChangeSupport still fires when both values are null, so this guard drops
                // empty-to-empty commits; equal non-null dates are already dropped by
                // firePropertyChange.
                if (evt.getOldValue() != null || evt.getNewValue() != null) {
                    firePropertyChange(PROPERTY_NAME_DATE, evt.getOldValue(), evt.getNewValue());
                }
            }
        });

        // Not focusable, so clicking the arrow does not take focus from the field and does not
        // trigger its focus-lost behavior.
        popupButton = new BasicArrowButton(SwingConstants.SOUTH);
        popupButton.setFocusable(false);
        popupButton.setPreferredSize(new Dimension(18, 18));
        popupButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });

        calendarPanel = new CalendarPanel();
        popup.setLayout(new BorderLayout());
        popup.add(calendarPanel, BorderLayout.CENTER);

        setOpaque(false);
        add(dateField, BorderLayout.CENTER);
        add(popupButton, BorderLayout.EAST);
    }

    private static DateFormat companyDateFormat(int dateStyle, Locale locale) {
        String pattern = Common.dateFormatPattern;
        // A blank or whitespace-only pattern counts as unset and falls through to the locale
        // style.
        if (pattern != null && !pattern.trim().isEmpty()) {
            try {
                return new SimpleDateFormat(pattern, locale);
            } catch (IllegalArgumentException ex) {
                // An invalid pattern is only printed; the picker then uses the DateFormat style
                // instead of failing.
                ex.printStackTrace();
            }
        }
        return DateFormat.getDateInstance(dateStyle, locale);
    }

    /**
     * The date in the field, or null when it is empty or does not hold a valid date.
     */
    public Date getDate() {
        return dateField.getDate();
    }

    /**
     * Shows the given date (null empties the field) unless a vetoable "date" listener refuses it.
     */
    public void setDate(Date date) throws PropertyVetoException {
        Date newDate = stripTime(date);
        // The old value is parsed from the current field text, so typed but uncommitted text
        // counts as the old date; a veto throws here and leaves the field as it was.
        fireVetoableChange(PROPERTY_NAME_DATE, getDate(), newDate);
        dateField.setValue(newDate);
    }

    public void setHolidayPolicy(HolidayPolicy holidayPolicy) {
        // Only AbstractPolicy subclasses can report changes; any other policy is shown as it
        // answers at each refresh or month switch.
        if (this.holidayPolicy instanceof AbstractPolicy) {
            ((AbstractPolicy) this.holidayPolicy).removeChangeListener(policyListener);
        }
        this.holidayPolicy = holidayPolicy;
        if (holidayPolicy instanceof AbstractPolicy) {
            ((AbstractPolicy) holidayPolicy).addChangeListener(policyListener);
        }
        calendarPanel.refresh();
    }

    /**
     * Colors of the calendar by key: "calendar.grid.selection.background.enabled" (chosen day),
     * "calendar.header.background.enabled" (month and weekday rows) and
     * "calendar.grid.background.mouseover.enabled" (day under the mouse).
     */
    public void setColorOverrideMap(Map colorOverrideMap) {
        // null is replaced by an empty map so overrideColor can call get without a null check.
        this.colorOverrideMap = colorOverrideMap != null ? colorOverrideMap : new HashMap();
        calendarPanel.refresh();
    }

    /**
     * What the field does with its text when it loses focus; one of the JFormattedTextField
     * constants (COMMIT, COMMIT_OR_REVERT, REVERT, PERSIST).
     */
    public void setFocusLostBehavior(int behavior) {
        dateField.setFocusLostBehavior(behavior);
    }

    public void setHorizontalAlignment(int alignment) {
        dateField.setHorizontalAlignment(alignment);
    }

    @Override
    public void requestFocus() {
        dateField.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return dateField.requestFocusInWindow();
    }

    private Color overrideColor(String key, Color fallback) {
        Object color = colorOverrideMap.get(key);
        return color instanceof Color ? (Color) color : fallback;
    }

    private void showPopup() {
        // A disabled field opens no calendar; an enabled but non-editable one still does.
        if (!dateField.isEnabled()) {
            return;
        }
        Date date = getDate();
        // An empty or invalid field opens on the current month with no day selected.
        calendarPanel.showMonth(date != null ? date : new Date(), date);
        // Opens directly below the panel, aligned with its left edge.
        popup.show(this, 0, getHeight());
        dateField.requestFocusInWindow();
    }

    private void choose(Date date) {
        // The popup closes even when a veto listener then refuses the choice.
        popup.setVisible(false);
        try {
            setDate(date);
        } catch (PropertyVetoException ex) {
            // The choice was refused; the field keeps its date.
        }
        dateField.requestFocusInWindow();
    }

    /**
     * Example: 15:42:10.500 on a day becomes 00:00:00.000 of the same day in the default time
     * zone, matching what the field yields for a date with no time fields.
     */
    private static Date stripTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Month view: previous/next month buttons around the month name, the weekday names, six
     * weeks of days, and Today / None buttons.
     */
    private class CalendarPanel extends JPanel {

        private static final long serialVersionUID = 1L;

        /**
         * Only its month and year are read by refresh; the day of month left here does not matter
         * because refresh works on a clone set to day 1.
         */
        private final Calendar month = Calendar.getInstance();
        private Date selected;

        private final JPanel headerPanel = new JPanel(new BorderLayout());
        private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
        private final JPanel weekDaysPanel = new JPanel(new GridLayout(1, 7));
        private final JPanel gridPanel = new JPanel(new GridLayout(6, 7));
        private final JLabel[] weekDayLabels = new JLabel[7];
        /**
         * 42 cells are six weeks, enough for any month: a 31-day month whose first day falls in
         * the last column needs 6 + 31 = 37 cells.
         */
        private final DayLabel[] dayLabels = new DayLabel[42];

        CalendarPanel() {
            super(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

            JButton previousButton = new BasicArrowButton(SwingConstants.WEST);
            previousButton.setFocusable(false);
            previousButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Calendar.add clamps the day, so March 31 becomes February 28 or 29;
                    // harmless, since only month and year are used.
                    month.add(Calendar.MONTH, -1);
                    refresh();
                }
            });
            JButton nextButton = new BasicArrowButton(SwingConstants.EAST);
            nextButton.setFocusable(false);
            nextButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    month.add(Calendar.MONTH, 1);
                    refresh();
                }
            });
            monthLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
            headerPanel.add(previousButton, BorderLayout.WEST);
            headerPanel.add(monthLabel, BorderLayout.CENTER);
            headerPanel.add(nextButton, BorderLayout.EAST);

            for (int i = 0; i < 7; i++) {
                weekDayLabels[i] = new JLabel("", SwingConstants.CENTER);
                weekDayLabels[i].setFont(new Font("Tahoma", Font.BOLD, 11));
                weekDaysPanel.add(weekDayLabels[i]);
            }
            for (int i = 0; i < dayLabels.length; i++) {
                dayLabels[i] = new DayLabel();
                gridPanel.add(dayLabels[i]);
            }

            JPanel northPanel = new JPanel(new BorderLayout());
            northPanel.add(headerPanel, BorderLayout.NORTH);
            northPanel.add(weekDaysPanel, BorderLayout.SOUTH);

            JButton todayButton = new JButton("Today");
            todayButton.setFocusable(false);
            todayButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    choose(new Date());
                }
            });
            JButton noneButton = new JButton("None");
            noneButton.setFocusable(false);
            noneButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    choose(null);
                }
            });
            JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
            southPanel.add(todayButton);
            southPanel.add(noneButton);

            add(northPanel, BorderLayout.NORTH);
            add(gridPanel, BorderLayout.CENTER);
            add(southPanel, BorderLayout.SOUTH);
        }

        void showMonth(Date shown, Date selected) {
            this.selected = selected;
            month.setTime(shown);
            refresh();
        }

        void refresh() {
            Color headerBackground = overrideColor("calendar.header.background.enabled", UIManager.getColor("Panel.background"));
            headerPanel.setBackground(headerBackground);
            weekDaysPanel.setBackground(headerBackground);

            DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
            monthLabel.setText(symbols.getMonths()[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR));

            // The week start follows the picker's locale, not the default one; for example 2 means
            // the grid begins on Monday.
            int firstDayOfWeek = Calendar.getInstance(locale).getFirstDayOfWeek();
            String[] shortWeekdays = symbols.getShortWeekdays();
            for (int i = 0; i < 7; i++) {
                // getShortWeekdays is indexed 1 to 7 from Sunday. With firstDayOfWeek 2, i = 0
                // gives (1 + 0) % 7 + 1 = 2 (Monday) and i = 6 gives (1 + 6) % 7 + 1 = 1 (Sunday).
                weekDayLabels[i].setText(shortWeekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            }

            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, 1);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // Number of cells before day 1 in its week. Example: the 1st is a Wednesday (4) and
            // weeks start Monday (2), so (4 - 2 + 7) % 7 = 2 and the grid starts two days earlier.
            int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -offset);
            for (DayLabel label : dayLabels) {
                // Each label gets its own clone because day keeps moving forward; cells from the
                // previous or next month are marked out of month.
                label.setDay((Calendar) day.clone(), day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Called by the arrow buttons, showMonth, policy changes, setHolidayPolicy and
            // setColorOverrideMap; each call rebuilds all 42 cells.
            repaint();
        }

        private class DayLabel extends JLabel {

            private static final long serialVersionUID = 1L;

            private Calendar day;
            private boolean inMonth;
            private boolean mouseOver;

            DayLabel() {
                super("", SwingConstants.CENTER);
                setOpaque(true);
                setFont(new Font("Tahoma", Font.PLAIN, 11));
                setPreferredSize(new Dimension(26, 18));
                addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Gray cells of the neighboring months can be clicked and chosen too.
                        choose(day.getTime());
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        mouseOver = true;
                        paintState();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        mouseOver = false;
                        paintState();
                    }
                });
            }

            void setDay(Calendar day, boolean inMonth) {
                this.day = day;
                this.inMonth = inMonth;
                // The label now shows another day, so old hover state is dropped; a pointer still
                // over it will not highlight it until it leaves and enters again.
                this.mouseOver = false;
                setText(Integer.toString(day.get(Calendar.DAY_OF_MONTH)));
                paintState();
            }

            private void paintState() {
                // day is already at midnight from refresh, so equals compares exact milliseconds
                // of the stripped dates.
                boolean isSelected = selected != null && stripTime(selected).equals(day.getTime());
                Color background = UIManager.getColor("Table.background");
                if (background == null) {
                    background = Color.WHITE;
                }
                if (isSelected) {
                    // Selection takes precedence over mouse-over; both default to the same light
                    // blue unless overridden.
                    background = overrideColor("calendar.grid.selection.background.enabled", new Color(231, 237, 249));
                } else if (mouseOver) {
                    background = overrideColor("calendar.grid.background.mouseover.enabled", new Color(231, 237, 249));
                }
                setBackground(background);

                boolean holiday = holidayPolicy != null && holidayPolicy.isHoliday(DatePicker.this, day);
                boolean weekend = holidayPolicy != null && holidayPolicy.isWeekend(DatePicker.this, day);
                Color foreground = holiday || weekend ? new Color(200, 0, 0) : Color.BLACK;
                // Out-of-month gray overrides the red of holidays and weekends.
                if (!inMonth) {
                    foreground = Color.GRAY;
                }
                setForeground(foreground);
                // The holiday name is asked only for holidays; other days clear the tooltip.
                setToolTipText(holiday ? holidayPolicy.getHolidayName(DatePicker.this, day) : null);
                // Derived from the current font, so the face and size set in the constructor are
                // kept; only the style switches.
                setFont(getFont().deriveFont(isSelected ? Font.BOLD : Font.PLAIN));
            }
        }
    }
}

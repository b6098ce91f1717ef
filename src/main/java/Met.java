/*
 * Holds a mission elapsed time as a single count of seconds, built from "DDHHMMSS" or "H:M:S"
 * text, from hours, from separate fields, or by shifting another Met. diff, increment and adjust
 * work on that count, and the printable methods split it back into zero-padded fields. Any
 * formatted field too wide for its width ends the program.
 */
import java.io.Serializable;

public class Met implements Serializable
{
    private int seconds;

    public Met(String text)
    {
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int secs = 0;
        String dayText = "";
        String hourText = "";
        String minuteText = "";
        String secondText = "";

        // Text without a colon must have at least 8 characters, read as two digits each of days,
        // hours, minutes and seconds, or substring throws. Example: "01020304" gives 86400 + 7200
        // + 180 + 4 = 93784 s.
        int i = text.indexOf(":");
        if(i < 0)
        {
            dayText = text.substring(0, 2);
            hourText = text.substring(2, 4);
            minuteText = text.substring(4, 6);
            secondText = text.substring(6, 8);

            try
            {
                // Each field over its limit is rewritten by fix before use.
                days = fix(Integer.parseInt(dayText), 12);
                hours = fix(Integer.parseInt(hourText), 23);
                minutes = fix(Integer.parseInt(minuteText), 59);
                secs = fix(Integer.parseInt(secondText), 59);
            }
            catch(NumberFormatException ex)
            {
                System.out.println("MET " + text + " contains non-digits.");
                System.exit(-1);
            }


        } else
        {
            hourText = text.substring(0, i);
            String rest = text.substring(i + 1);
            // With only one colon j is -1 and substring throws. Example: "12:34:56" gives 43200 +
            // 2040 + 56 = 45296 s; hours may exceed 23 here, since fix is not applied.
            int j = rest.indexOf(":");
            minuteText = rest.substring(0, j);
            secondText = rest.substring(j + 1);
            try
            {
                days = 0;
                hours = Integer.parseInt(hourText);
                minutes = Integer.parseInt(minuteText);
                secs = Integer.parseInt(secondText);
            } catch(NumberFormatException ex)
            {
                System.out.println("MET " + text + " contains non-digits.");
                System.exit(-1);
            }
        }
        seconds = ((days * 86400) + (hours * 3600) + (minutes * 60) + secs);
    }

    public Met(Met met)
    {
        seconds = met.seconds();
    }

    /**
     * hours is a count of hours. For example, 50 gives 2 days and 2 hours = 180000 s.
     */
    public Met(int hours)
    {
        seconds = (hours / 24) * 86400 + hours % 24 * 3600;
    }

    public Met(int days, int hours, int minutes, int secs)
    {
        seconds = (days * 86400) + (hours * 3600) + (minutes * 60) + secs;
    }

    public Met(Met base, int delta)
    {
        seconds = base.seconds() + delta;
        // A negative result is only logged; the value is kept.
        if(seconds < 0)
        {
            System.out.println("Created a negative time.");
            System.out.println("BaseMet: " + base.seconds + " Delta: " + delta);
        }
    }

    public Met(double hours)
    {
        // The fraction of an hour is kept to the whole second, truncated, so 1.5 gives 5400.
        seconds = (int) (hours * 3600D);
    }

    public int seconds()
    {
        return seconds;
    }

    /**
     * Positive when this time is later than other.
     */
    public int diff(Met other)
    {
        return seconds - other.seconds();
    }

    /**
     * A value above max keeps only its last digit, plus 10 when it is in 70..79. So fix(75,23)=15,
     * fix(45,23)=5 and fix(12,23)=12.
     */
    private int fix(int value, int max)
    {
        int fixed = value;
        if(value > max)
        {
            fixed = value % 10;
            if(value >= 70 && value <= 79)
                fixed += 10;
        }
        return fixed;
    }

    public void increment()
    {
        seconds++;
    }

    public void adjust(int delta)
    {
        seconds += delta;
    }

    public String printable()
    {
        // Days are folded into the hour field. Example: 93784 s gives 26 h, 3 min, 4 s, printed
        // "026:03:04".
        int field = seconds / 3600;
        int rest = seconds % 3600;
        String text = threeDigit(field);
        field = rest / 60;
        rest %= 60;
        text = text + ":" + twoDigit(field);
        text = text + ":" + twoDigit(rest);
        return text;
    }

    public String printableWithSpaces()
    {
        int field = seconds / 3600;
        int rest = seconds % 3600;
        String text = threeDigit(field);
        field = rest / 60;
        rest %= 60;
        text = text + " " + twoDigit(field);
        text = text + " " + twoDigit(rest);
        return text;
    }

    public String printableDHMS()
    {
        int field = seconds / 86400;
        int rest = seconds % 86400;
        // Days take two digits, so 100 days or more ends the program.
        String text = twoDigit(field);
        field = rest / 3600;
        rest %= 3600;
        text = text + " " + twoDigit(field);
        field = rest / 60;
        rest %= 60;
        text = text + " " + twoDigit(field);
        text = text + " " + twoDigit(rest);
        return text;
    }

    public String twoDigit(int value)
    {
        String digits = String.valueOf(value);
        String result = "";
        // Only one- and two-character values are accepted; 100 or more ends the program.
        if(digits.length() == 1)
            result = "0" + digits;
        else
        if(digits.length() == 2)
            result = digits;
        else
        {
            System.out.println("Error converting MET: constituent " + value + " has length = " + digits.length());
            System.exit(-1);
        }
        return result;
    }

    public String threeDigit(int value)
    {
        String digits = String.valueOf(value);
        String result = "";
        // Values of four or more characters, such as 1000 hours, end the program.
        if(digits.length() == 1)
            result = "00" + digits;
        else
        if(digits.length() == 2)
            result = "0" + digits;
        else
        if(digits.length() == 3)
            result = digits;
        else
        {
            System.out.println("Error converting MET: constituent " + value + " has length = " + digits.length());
            System.exit(-1);
        }
        return result;
    }
}

import java.io.Serializable;

/**
 * Mission elapsed time stored as whole seconds.
 */
public class Met implements Serializable
{
    private int seconds;

    /**
     * Accepts "DDHHMMSS" (8 digits, no colon) or "H:M:S". The text must have at least 8 characters
     * or two colons. Any non-digit field ends the program.
     */
    public Met(String text)
    {
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int secs = 0;
        String text2 = "";
        String text3 = "";
        String s1 = "";
        String text5 = "";

        int i = text.indexOf(":");
        if(i < 0)
        {
            text3 = text.substring(0, 2);
            s1 = text.substring(2, 4);
            text5 = text.substring(4, 6);
            text2 = text.substring(6, 8);

            try
            {
                // fix caps each field. Days over 12 are clamped as described at fix.
                days = fix(Integer.parseInt(text3), 12);
                hours = fix(Integer.parseInt(s1), 23);
                minutes = fix(Integer.parseInt(text5), 59);
                secs = fix(Integer.parseInt(text2), 59);
            }
            catch(NumberFormatException ex)
            {
                System.out.println("MET " + text + " contains non-digits.");
                System.exit(-1);
            }


        } else
        {
            String s4 = text.substring(0, i);
            String s5 = text.substring(i + 1);
            int j = s5.indexOf(":");
            String s6 = s5.substring(0, j);
            String s7 = s5.substring(j + 1);
            try
            {
                days = 0;
                hours = Integer.parseInt(s4);
                minutes = Integer.parseInt(s6);
                secs = Integer.parseInt(s7);
            } catch(NumberFormatException ex)
            {
                System.out.println("MET " + text + " contains non-digits.");
                System.exit(-1);
            }
        }
        seconds = ((days * 86400) + (hours * 3600) + (minutes * 60) + secs);
    }

    public Met(Met met1)
    {
        seconds = met1.seconds();
    }

    /**
     * i is a count of hours. For example, 50 gives 2 days and 2 hours = 180000 s.
     */
    public Met(int i)
    {
        seconds = (i / 24) * 86400 + i % 24 * 3600;
    }

    public Met(int j, int k, int l, int i1)
    {
        seconds = (j * 86400) + (k * 3600) + (l * 60) + i1;
    }

    public Met(Met met1, int i)
    {
        seconds = met1.seconds() + i;
        if(seconds < 0)
        {
            System.out.println("Created a negative time.");
            System.out.println("BaseMet: " + met1.seconds + " Delta: " + i);
        }
    }

    public Met(double d)
    {
        // d is in hours. The fraction is kept to the whole second, truncated, so 1.5 gives 5400.
        seconds = (int) (d * 3600D);
    }

    public int seconds()
    {
        return seconds;
    }

    /**
     * Positive when this time is later than met1.
     */
    public int diff(Met met1)
    {
        return seconds - met1.seconds();
    }

    /**
     * A value above j keeps only its last digit, plus 10 when it is in 70..79. So fix(75,23)=15,
     * fix(45,23)=5 and fix(12,23)=12.
     */
    private int fix(int i, int j)
    {
        int k = i;
        if(i > j)
        {
            k = i % 10;
            if(i >= 70 && i <= 79)
                k += 10;
        }
        return k;
    }

    public void increment()
    {
        seconds++;
    }

    public void adjust(int i)
    {
        seconds += i;
    }

    /**
     * Formats as HHH:MM:SS with total hours, not days. Above 999 hours, threeDigit ends the
     * program.
     */
    public String printable()
    {
        int i = seconds / 3600;
        int j = seconds % 3600;
        String s1 = threeDigit(i);
        i = j / 60;
        j %= 60;
        s1 = s1 + ":" + twoDigit(i);
        s1 = s1 + ":" + twoDigit(j);
        return s1;
    }

    public String printableWithSpaces()
    {
        int i = seconds / 3600;
        int j = seconds % 3600;
        String s1 = threeDigit(i);
        i = j / 60;
        j %= 60;
        s1 = s1 + " " + twoDigit(i);
        s1 = s1 + " " + twoDigit(j);
        return s1;
    }

    /**
     * Formats as DD HH MM SS. At 100 days or more, twoDigit ends the program.
     */
    public String printableDHMS()
    {
        int days = seconds / 86400;
        int m2 = seconds % 86400;
        String txt = twoDigit(days);
        days = m2 / 3600;
        m2 %= 3600;
        txt = txt + " " + twoDigit(days);
        days = m2 / 60;
        m2 %= 60;
        txt = txt + " " + twoDigit(days);
        txt = txt + " " + twoDigit(m2);
        return txt;
    }

    public String twoDigit(int i)
    {
        String s1 = String.valueOf(i);
        String s2 = "";
        if(s1.length() == 1)
            s2 = "0" + s1;
        else
        if(s1.length() == 2)
            s2 = s1;
        else
        {
            System.out.println("Error converting MET: constituent " + i + " has length = " + s1.length());
            System.exit(-1);
        }
        return s2;
    }

    public String threeDigit(int i)
    {
        String s1 = String.valueOf(i);
        String s2 = "";
        if(s1.length() == 1)
            s2 = "00" + s1;
        else
        if(s1.length() == 2)
            s2 = "0" + s1;
        else
        if(s1.length() == 3)
            s2 = s1;
        else
        {
            System.out.println("Error converting MET: constituent " + i + " has length = " + s1.length());
            System.exit(-1);
        }
        return s2;
    }
}

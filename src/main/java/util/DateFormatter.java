package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	public static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}

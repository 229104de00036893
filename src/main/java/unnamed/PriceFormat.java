/*
 * Formats numbers for display with static, stateless methods: a comparison color as an RGB int,
 * hundredths as a comma-grouped decimal, large values shortened with 万 or 亿, and zero-padded
 * two-digit groups.
 */
package unnamed;

public final class PriceFormat {
	
		// red when value1 is above value2, yellow for the -10000 marker, green otherwise
		public static int compareColor(long value1, long value2) {
			// The above check runs first, so the -10000 marker is yellow only when value1 is not
			// above value2.
			if (value1 > value2) return 16711680;
			else if (value1 == -10000) return 16777040; 
			else return 5308240;
			
		}
		

		// value is in hundredths; thousands are separated by commas
		public static String formatAmount(int value){
			StringBuffer buffer = new StringBuffer();
			boolean negative = false;
			if (value == 0) return "--";
			if (value < 0){
				negative = true;
				value = -value;
			}

			buffer.append(value);
			// Pads to at least three digits so a point can go before the last two: 5 becomes 005
			// and then 0.05.
			if (buffer.length() < 2) 
				buffer.insert(0, "00");
			else if (buffer.length() == 2) 
				buffer.insert(0, "0");

			buffer.insert(buffer.length() - 2, '.');
			
			// Inserts right to left so earlier positions stay valid: 1234567890 gives 12345678.90
			// (length 11), with commas at 5 and then 2, yielding 12,345,678.90.
			for (int i = buffer.length() - 6; i > 0; i -= 3) 
				buffer.insert(i, ',');
			
			if (negative == true) 
				buffer.insert(0, '-');

			return buffer.toString();
		}

		public static String formatCompact(long value){
			StringBuffer buffer = new StringBuffer();
			
			if (value < 0){
				buffer.append('-');
				value = -value;
			}
			
			long intPart = 0;
			long dotPart = 0;
			
			// Below 10000 the value prints as is; below 100000000 it is shown in units of 10000
			// with two truncated decimals, e.g. 120567 gives 12.05万.
			if ((intPart = value / 100000000) == 0 ){
				if ((intPart = value / 10000) == 0 ){
					buffer.append(value);
				}else {
					buffer.append(intPart);
					dotPart = value % 10000 / 100 ;
					if (dotPart < 10) buffer.append(".0");
					else buffer.append('.');
					buffer.append(dotPart);
					buffer.append('万');
				}
				
			}else {
				buffer.append(intPart);
				dotPart = value % 100000000 / 1000000;
				if (dotPart < 10) buffer.append(".0");
				else buffer.append('.');
				buffer.append(dotPart);
				buffer.append('亿');
			}
			
			return buffer.toString();
		}	
		
	    // splits value into zero-padded two-digit groups; type 2 gives "HH:MM"
	    public final static String formatDigits(long value, byte type){
	    	
	    	StringBuffer buffer = new StringBuffer();
	    	int times;
	    	
	    	switch (type){
	    	
	    		// Type 0 keeps the digits above 100000000, then two groups, dropping the last
	    		// four: 1234567890 gives 123456; a type other than 0 to 2 returns an empty string.
	    		case 0:
	    			buffer.append(value / 100000000);
	    			times = 100000000;
	    			while (times > 10000){
	    				int group = (int) (value % times);
	    				times /= 100;
	    				group /= times;
	    				if (group < 10) buffer.append('0');
	    				buffer.append(group);
	    			}
	    			break;
	    			
	    		case 1:
	    			times = 100000000;
	    			while (times > 1){
	    				int group = (int) (value % times);
	    				times /= 100;
	    				group /= times;
	    				if (group < 10) buffer.append('0');
	    				buffer.append(group);
	    			}
	    			break;
	    			
	    		case 2:
	    			times = 10000;
	    			while (times > 1){
	    				int group = (int) (value % times);
	    				times /= 100;
	    				group /= times;
	    				if (group < 10) buffer.append('0');
	    				buffer.append(group);
	    			}
	    			buffer.insert(2, ':');
	    			break;
	    			
	    	}
	    
	    	return buffer.toString();
	    }
		
	}

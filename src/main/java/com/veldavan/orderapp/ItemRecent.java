/*
 * Holds one list entry as plain strings that are filled in one by one through setters, and orders
 * entries by the number parsed from NewsDis. Nothing is converted when a value is stored: the text
 * is kept as given and parsed only when two entries are compared. Sorting a list of these entries
 * therefore puts the smallest NewsDis value first.
 */
package com.veldavan.orderapp;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ItemRecent implements Comparable<ItemRecent>{
	
		/**
		 * All values are kept as raw strings, so a bad numeric value is only noticed when
		 * compareTo parses NewsDis.
		 */
		private String Num1;
		private String Num2;
		private String Num3;
		private String Num4;
		private String Wait2;
		private String Wait1;
		private String Wait3;
		private String WaitTime;
		private String StoreID;
		private String NewsWait;
		private String NewsDis;
		private String NewsLat;
		private String NewsLng;
		private String NewsAddress;
		private String NewsPhone;
		private String CId;
		private String CategoryName;
		private String CategoryImage;
		private String CatId;
		private String NewsHeading;
		private String NewsDescription;
		private String NewsImage;
		private String NewsDate;
		private String lastTime;
		private ItemRecent val;
		private String id;
		
		
		public String getNum1() {
			return Num1;
		}
		public void setNum1(String Num1) {
			this.Num1 = Num1;
		}
		
		public String getNum2() {
			return Num2;
		}
		public void setNum2(String Num2) {
			this.Num2 = Num2;
		}
		
		public String getNum3() {
			return Num3;
		}
		public void setNum3(String Num3) {
			this.Num3 = Num3;
		}
		public String getNum4() {
			return Num4;
		}
		public void setNum4(String Num4) {
			this.Num4 = Num4;
		}
		public String getWait2() {
			return Wait2;
		}
		public void setWait2(String Wait2) {
			this.Wait2 = Wait2;
		}
		public String getWait1() {
			return Wait1;
		}
		public void setWait1(String Wait1) {
			this.Wait1 = Wait1;
		}
		public String getWait3() {
			return Wait3;
		}
		public void setWait3(String Wait3) {
			this.Wait3 = Wait3;
		}
		public String getWaitTime() {
			return WaitTime;
		}
		public void setWaitTime(String WaitTime) {
			this.WaitTime = WaitTime;
		}
		public String getStoreID() {
			return StoreID;
		}
		public void setStoreID(String StoreID) {
			this.StoreID = StoreID;
		}
		public String getNewsWait() {
			return NewsWait;
		}
		public void setNewsWait(String NewsWait) {
			this.NewsWait = NewsWait;
		}
		public String getNewsDis() {
			return NewsDis;
		}
		public void setNewsDis(String NewsDis) {
			this.NewsDis = NewsDis;
		}
		public String getNewsAddress() {
			return NewsAddress;
		}
		public void setNewsAddress(String NewsAddress) {
			this.NewsAddress = NewsAddress;
		}
		public String getNewsPhone() {
			return NewsPhone;
		}
		public void setNewsPhone(String NewsPhone) {
			this.NewsPhone = NewsPhone;
		}
		public String getNewsLat() {
			return NewsLat;
		}
		public void setNewsLat(String NewsLat) {
			this.NewsLat = NewsLat;
		}
		public String getNewsLng() {
			return NewsLng;
		}
		public void setNewsLng(String NewsLng) {
			this.NewsLng = NewsLng;
		}
		public String getCId() {
			return CId;
		}
		public void setCId(String CId) {
			this.CId = CId;
		}
		public String getCategoryName() {
			return CategoryName;
		}
		public void setCategoryName(String CategoryName) {
			this.CategoryName = CategoryName;
		}
		public String getCategoryImage() {
			return CategoryImage;
		}
		public void setCategoryImage(String CategoryImage) {
			this.CategoryImage = CategoryImage;
		}
		public String getCatId() {
			return CatId;
		}
		public void setCatId(String CatId) {
			this.CatId = CatId;
		}
		public String getNewsHeading() {
			return NewsHeading;
		}
		public void setNewsHeading(String NewsHeading) {
			this.NewsHeading = NewsHeading;
		}
		public String getNewsDescription() {
			return NewsDescription;
		}
		public void setNewsDescription(String NewsDescription) {
			this.NewsDescription = NewsDescription;
		}
		public String getNewsImage() {
			return NewsImage;
		}
		public void setNewsImage(String NewsImage) {
			this.NewsImage = NewsImage;
		}
		public String getNewsDate() {
			return NewsDate;
		}
		public void setNewsDate(String NewsDate) {
			this.NewsDate = NewsDate;
		}
		
		public String getLastTime() {
			return lastTime;
		}
		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}
		
		@Override
		public int compareTo(ItemRecent another) {
			// Both values start at 0, and each side is parsed on its own, so a value that does not
			// parse compares as 0 from either side. For example, "abc" against "2.5" gives -1, and
			// "2.5" against "abc" gives 1.
			float FirstValue = 0;
			float SecondValue = 0;
			try {
				// The parser follows the device's default locale, so the decimal separator depends
				// on it; it reads the leading number and ignores trailing text, e.g. "3.2km" gives
				// 3.2 in an English locale.
				FirstValue = DecimalFormat.getInstance()
						.parse(NewsDis).floatValue();
			} catch (ParseException e) {
				// The failure is only printed, so FirstValue keeps its starting value of 0 and the
				// comparison goes on.
				e.printStackTrace();
			}
			try {
				SecondValue = DecimalFormat.getInstance()
						.parse(another.getNewsDis()).floatValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The result is only the sign, never the size of the gap: 3.0 against 1.5 gives 1 and
			// 1.5 against 3.0 gives -1, so an ascending sort puts 1.5 first.
			if (FirstValue > SecondValue) {
				return 1;
			} else if (FirstValue < SecondValue) {
				return -1;
			} else {
				// Equal parsed values give 0, so entries such as "2" and "2.0" tie and keep their
				// order in a stable sort.
				return 0;
			}
		} 




	
}

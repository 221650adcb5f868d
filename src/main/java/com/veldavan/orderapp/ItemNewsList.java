/*
 * Holds one entry's values in mutable fields behind plain getters and setters: three lists of
 * ItemAttrList, and Strings for everything else. No method reads a second field, derives a value
 * or checks its input, so each getter returns exactly what its setter last stored, and null for
 * anything never set; callers fill the object field by field and must read back only what they
 * filled.
 */
package com.veldavan.orderapp;

import java.util.List;

/**
 * If Gson fills or writes this class, as TinyDB does with the objects it stores, the JSON keys
 * match these field names exactly, capitals and underscores included, so renaming a field leaves
 * it null when older JSON is read.
 */
public class ItemNewsList {
	
		/**
		 * These are the only fields that are not Strings; their setters keep the reference handed
		 * in, so later changes to the caller's list show through the matching getter.
		 */
		private List<ItemAttrList> AttrList1;
		private List<ItemAttrList> AttrList2;
		private List<ItemAttrList> AttrList3;
		/**
		 * Fields that look numeric, such as Price1, Pcs1, Nid or KioskID, are still Strings:
		 * nothing here parses them, and an unset one is null rather than "" or "0".
		 */
		private String KioskType;
		private String Sp13;
		private String Pcs1;
		private String Pcs2;
		private String Pcs3;
		private String Unit1;
		private String Unit2;
		private String Unit3;
		/**
		 * The _en, _ja and _ko copies sit beside the plain NewsHeading and NewsDescription; no
		 * code here chooses one by language, so a reader picks the variant and must handle null
		 * for one that was never set.
		 */
		private String NewsDescription_en;
		private String NewsDescription_ja;
		private String NewsDescription_ko;
		private String NewsHeading_en;
		private String NewsHeading_ja;
		private String NewsHeading_ko;
		/**
		 * Sp1 to Sp13 and BindSp are independent strings; no setter here touches another of them.
		 */
		private String Sp5;
		private String Sp6;
		private String Sp7;
		private String Sp8;
		private String Sp9;
		private String Sp10;
		private String Sp11;
		private String Sp12;
		/**
		 * CId and CatId are separate fields; setting either one leaves the other unchanged.
		 */
		private String CId;
		private String Nid;
		private String Sp1;
		private String Sp2;
		private String Sp3;
		private String Sp4;
		private String Price1;
		private String Price2;
		private String Price3;
		private String CategoryName;
		private String CategoryImage;
		private String CatId;
		private String NewsHeading;
		private String NewsDescription;
		private String NewsImage;
		private String NewsDate;
		private String BindSp;
		private String Handles;
		private String Prices;
		private String KioskID;
		
		/**
		 * Raw List in and out: the signature gives callers no element type, and the stored list
		 * object itself is returned, not a copy.
		 */
		public List getAttrList1() {
			return AttrList1;
		}
		/**
		 * Stores the argument as is, null included.
		 */
		public void setAttrList1(List AttrList1) {
			this.AttrList1 = AttrList1;
		}
		
		public List getAttrList2() {
			return AttrList2;
		}
		public void setAttrList2(List AttrList2) {
			this.AttrList2 = AttrList2;
		}
		
		public List getAttrList3() {
			return AttrList3;
		}
		public void setAttrList3(List AttrList3) {
			this.AttrList3 = AttrList3;
		}
		public String getKioskType() {
			return KioskType;
		}
		public void setKioskType(String KioskType) {
			this.KioskType = KioskType;
		}
		public String getSp13() {
			return Sp13;
		}
		public void setSp13(String Sp13) {
			this.Sp13 = Sp13;
		}
		public String getPcs1() {
			return Pcs1;
		}
		public void setPcs1(String Pcs1) {
			this.Pcs1 = Pcs1;
		}
		public String getPcs2() {
			return Pcs2;
		}
		public void setPcs2(String Pcs2) {
			this.Pcs2 = Pcs2;
		}
		public String getPcs3() {
			return Pcs3;
		}
		public void setPcs3(String Pcs3) {
			this.Pcs3 = Pcs3;
		}
		public String getUnit1() {
			return Unit1;
		}
		public void setUnit1(String Unit1) {
			this.Unit1 = Unit1;
		}
		public String getUnit2() {
			return Unit2;
		}
		public void setUnit2(String Unit2) {
			this.Unit2 = Unit2;
		}
		public String getUnit3() {
			return Unit3;
		}
		public void setUnit3(String Unit3) {
			this.Unit3 = Unit3;
		}
		public String getNewsHeading_en() {
			return NewsHeading_en;
		}
		public void setNewsHeading_en(String NewsHeading_en) {
			this.NewsHeading_en = NewsHeading_en;
		}
		public String getNewsHeading_ja() {
			return NewsHeading_ja;
		}
		public void setNewsHeading_ja(String NewsHeading_ja) {
			this.NewsHeading_ja = NewsHeading_ja;
		}
		public String getNewsHeading_ko() {
			return NewsHeading_ko;
		}
		public void setNewsHeading_ko(String NewsHeading_ko) {
			this.NewsHeading_ko = NewsHeading_ko;
		}
		public String getNewsDescription_en() {
			return NewsDescription_en;
		}
		public void setNewsDescription_en(String NewsDescription_en) {
			this.NewsDescription_en = NewsDescription_en;
		}
		public String getNewsDescription_ja() {
			return NewsDescription_ja;
		}
		public void setNewsDescription_ja(String NewsDescription_ja) {
			this.NewsDescription_ja = NewsDescription_ja;
		}
		public String getNewsDescription_ko() {
			return NewsDescription_ko;
		}
		public void setNewsDescription_ko(String NewsDescription_ko) {
			this.NewsDescription_ko = NewsDescription_ko;
		}
		public String getSp5() {
			return Sp5;
		}
		public void setSp5(String Sp5) {
			this.Sp5 = Sp5;
		}
		public String getSp6() {
			return Sp6;
		}
		public void setSp6(String Sp6) {
			this.Sp6 = Sp6;
		}
		public String getSp7() {
			return Sp7;
		}
		public void setSp7(String Sp7) {
			this.Sp7 = Sp7;
		}
		public String getSp8() {
			return Sp8;
		}
		public void setSp8(String Sp8) {
			this.Sp8 = Sp8;
		}
		public String getSp9() {
			return Sp9;
		}
		public void setSp9(String Sp9) {
			this.Sp9 = Sp9;
		}
		public String getSp10() {
			return Sp10;
		}
		public void setSp10(String Sp10) {
			this.Sp10 = Sp10;
		}
		public String getSp11() {
			return Sp11;
		}
		public void setSp11(String Sp11) {
			this.Sp11 = Sp11;
		}
		public String getSp12() {
			return Sp12;
		}
		public void setSp12(String Sp12) {
			this.Sp12 = Sp12;
		}
		public String getCId() {
			return CId;
		}
		public void setCId(String CId) {
			this.CId = CId;
		}
		public String getNid() {
			return Nid;
		}
		public void setNid(String Nid) {
			this.Nid = Nid;
		}
		public String getSp1() {
			return Sp1;
		}
		public void setSp1(String Sp1) {
			this.Sp1 = Sp1;
		}
		public String getSp2() {
			return Sp2;
		}
		public void setSp2(String Sp2) {
			this.Sp2 = Sp2;
		}
		public String getSp3() {
			return Sp3;
		}
		public void setSp3(String Sp3) {
			this.Sp3 = Sp3;
		}
		public String getSp4() {
			return Sp4;
		}
		public void setSp4(String Sp4) {
			this.Sp4 = Sp4;
		}
		public String getPrice1() {
			return Price1;
		}
		public void setPrice1(String Price1) {
			this.Price1 = Price1;
		}
		public String getPrice2() {
			return Price2;
		}
		public void setPrice2(String Price2) {
			this.Price2 = Price2;
		}
		public String getPrice3() {
			return Price3;
		}
		public void setPrice3(String Price3) {
			this.Price3 = Price3;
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
		public String getBindSp() {
			return BindSp;
		}
		public void setBindSp(String BindSp) {
			this.BindSp = BindSp;
		}
		public String getHandles() {
			return Handles;
		}
		public void setHandles(String Handles) {
			this.Handles = Handles;
		}
		/**
		 * Prices and Handles are single Strings beside Price1 to Price3; no setter updates another
		 * field, so code that fills one form must also fill the other itself if both are read.
		 */
		public String getPrices() {
			return Prices;
		}
		public void setPrices(String Prices) {
			this.Prices = Prices;
		}
		/**
		 * KioskID and KioskType are independent; either may be set without the other.
		 */
		public String getKioskID() {
			return KioskID;
		}
		public void setKioskID(String KioskID) {
			this.KioskID = KioskID;
		}
}

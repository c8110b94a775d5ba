/*
 * Maps a nested JSON reply onto plain beans: the root holds "list", that holds "price_object", and
 * that holds up to six entry objects under the keys "1" to "6". When Gson parses into
 * PriceLevelBean it follows the same chain, creating a ListBean, then a PriceObjectBean, then one
 * Quntity object for each key it finds, with @SerializedName binding the numeric keys to fields.
 * The six Quntity classes declare the same 34 String fields, named after the JSON keys; Quntity1
 * adds sessionID and is the only one that implements Serializable. Each method only reads or
 * writes one field, so there is no shared state or call order, and any level that is absent stays
 * null.
 */
package com.zallavia.client.improve.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ClassName: PriceLevelBean
 * @description 座位票价
 */

public class PriceLevelBean {

	private ListBean list;

	/**
	 * Returns null when the reply had no "list" key or held JSON null there, so code that reaches
	 * a price entry checks each step: getList(), then getPrice_object(), then the getQuntityN() it
	 * needs.
	 */
	public ListBean getList() {
		return list;
	}

	/**
	 * Stores the reference as given, so the caller and this bean share one ListBean afterwards and
	 * changes made through either are seen by both; passing null drops the whole subtree.
	 */
	public void setList(ListBean list) {
		this.list = list;
	}

	/**
	 * Middle level of the tree, holding only price_object; as a static nested class it needs no
	 * enclosing PriceLevelBean instance to be constructed.
	 */
	public static class ListBean {

		private PriceObjectBean price_object;

		/**
		 * Null when price_object is absent or JSON null; if the reply has an array there instead
		 * of an object, Gson fails the whole parse rather than leaving this null.
		 */
		public PriceObjectBean getPrice_object() {
			return price_object;
		}

		/**
		 * Replacing this swaps all six entries at once, since they live together in the one
		 * PriceObjectBean.
		 */
		public void setPrice_object(PriceObjectBean price_object) {
			this.price_object = price_object;
		}

		/**
		 * Maps a JSON object keyed by the strings "1" to "6" onto six fixed fields rather than a
		 * Map, each with its own class and getter. Gson skips any other key, such as "7", and
		 * leaves the field of a missing key null; for example {"1":{...},"3":{...}} fills quntity1
		 * and quntity3 and leaves the other four null.
		 */
		public static class PriceObjectBean {

			/**
			 * The annotation ties the JSON key "1" to this field, which is needed because "1" is
			 * not a legal Java field name; editing the string breaks the binding, while renaming
			 * the field does not.
			 */
			@SerializedName("1")
			private Quntity1 quntity1;
			/**
			 * Key "2" must hold a JSON object or null; any other value, such as a string or an
			 * array, makes Gson fail the whole parse, not just this field.
			 */
			@SerializedName("2")
			private Quntity2 quntity2;
			/**
			 * Key "3" is read into Quntity3, whose fields match those of Quntity2 but whose type
			 * is distinct, so code written for one entry class cannot take another without copying
			 * field by field.
			 */
			@SerializedName("3")
			private Quntity3 quntity3;
			/**
			 * Key "4", filled the same way as the keys above; null means the key was missing or
			 * held JSON null, and this field cannot tell those two cases apart.
			 */
			@SerializedName("4")
			private Quntity4 quntity4;
			/**
			 * Key "5"; the order of keys in the reply does not matter, since Gson matches each key
			 * by name.
			 */
			@SerializedName("5")
			private Quntity5 quntity5;
			/**
			 * Key "6", the highest key this class reads, so an entry at any larger key never
			 * reaches these beans.
			 */
			@SerializedName("6")
			private Quntity6 quntity6;

			/**
			 * Returns the entry from key "1", the one entry class that also carries sessionID and
			 * implements Serializable; null when key "1" was missing.
			 */
			public Quntity1 getQuntity1() {
				return quntity1;
			}

			/**
			 * Sets what Gson writes under key "1" when this object is turned back into JSON; with
			 * Gson's default settings a null field is left out of the output rather than written
			 * as null.
			 */
			public void setQuntity1(Quntity1 quntity1) {
				this.quntity1 = quntity1;
			}

			/**
			 * Entry from key "2", or null; like every getter here it returns the stored object
			 * itself, so changes made through it show up in this bean.
			 */
			public Quntity2 getQuntity2() {
				return quntity2;
			}

			public void setQuntity2(Quntity2 quntity2) {
				this.quntity2 = quntity2;
			}

			public Quntity3 getQuntity3() {
				return quntity3;
			}

			public void setQuntity3(Quntity3 quntity3) {
				this.quntity3 = quntity3;
			}


			/**
			 * Entry from key "4", or null if that key was absent.
			 */
			public Quntity4 getQuntity4() {
				return quntity4;
			}

			public void setQuntity4(Quntity4 quntity4) {
				this.quntity4 = quntity4;
			}

			public Quntity5 getQuntity5() {
				return quntity5;
			}

			public void setQuntity5(Quntity5 quntity5) {
				this.quntity5 = quntity5;
			}

			/**
			 * Entry from key "6", or null if that key was absent.
			 */
			public Quntity6 getQuntity6() {
				return quntity6;
			}

			/**
			 * Sets the value that stands for key "6"; nothing checks that the other five entries
			 * are present or consistent with it.
			 */
			public void setQuntity6(Quntity6 quntity6) {
				this.quntity6 = quntity6;
			}

			/**
			 * Object under key "6". Every member is a String, so numbers, flags and times come in
			 * as text for callers to parse: Gson turns a JSON number or boolean into its text, so
			 * 120 becomes "120" and true becomes "true", while a nested object or array at any of
			 * these keys makes the whole parse fail.
			 */
			public static class Quntity6 {

				/**
				 * Kept as text, so leading zeros and values past the range of long reach the
				 * caller unchanged.
				 */
				private String id;
				private String presale;
				private String status;
				private String user_verified;
				private String checked;
				private String deposit;
				private String deposit_amount;
				private String user_id;
				private String user_name;
				private String event_price_id;
				private String event_id;
				/**
				 * The exact text from the reply, so "120.50" stays "120.50"; new
				 * BigDecimal(getPrice()) keeps a value such as "0.10" exact while
				 * Double.parseDouble rounds it to the nearest binary double, and both throw on
				 * null or an empty string.
				 */
				private String price;
				/**
				 * Separate text from price; nothing in this class relates the two, so any
				 * difference between them has to be computed by the caller after parsing both.
				 */
				private String original_price;
				private String settle;
				private String section;
				private String row;
				private String splits;
				private String splits_number;
				private String leave_single;
				private String quantity;
				private String ready;
				private String delivery;
				private String note;
				private String expire;
				private String premium;
				private String start_time;
				private String special;
				private String special_limit;
				private String special_start_time;
				private String discount;
				private String section_id;
				private String supplier;
				private String updated_at;
				private String wenhui;

				/**
				 * Getters return the stored reference, which is null whenever the key was absent,
				 * so callers parsing the value must check for null first.
				 */
				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getPresale() {
					return presale;
				}

				public void setPresale(String presale) {
					this.presale = presale;
				}

				public String getStatus() {
					return status;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public String getUser_verified() {
					return user_verified;
				}

				public void setUser_verified(String user_verified) {
					this.user_verified = user_verified;
				}

				public String getChecked() {
					return checked;
				}

				public void setChecked(String checked) {
					this.checked = checked;
				}

				public String getDeposit() {
					return deposit;
				}

				public void setDeposit(String deposit) {
					this.deposit = deposit;
				}

				public String getDeposit_amount() {
					return deposit_amount;
				}

				public void setDeposit_amount(String deposit_amount) {
					this.deposit_amount = deposit_amount;
				}

				public String getUser_id() {
					return user_id;
				}

				public void setUser_id(String user_id) {
					this.user_id = user_id;
				}

				public String getUser_name() {
					return user_name;
				}

				public void setUser_name(String user_name) {
					this.user_name = user_name;
				}

				public String getEvent_price_id() {
					return event_price_id;
				}

				public void setEvent_price_id(String event_price_id) {
					this.event_price_id = event_price_id;
				}

				public String getEvent_id() {
					return event_id;
				}

				public void setEvent_id(String event_id) {
					this.event_id = event_id;
				}

				/**
				 * Returns the raw price text; comparing two prices as strings orders them by
				 * characters, so "90" sorts after "120", and numeric comparison needs parsing
				 * first.
				 */
				public String getPrice() {
					return price;
				}

				public void setPrice(String price) {
					this.price = price;
				}

				/**
				 * Raw text of original_price, or null when absent; the same parsing rules as for
				 * getPrice apply.
				 */
				public String getOriginal_price() {
					return original_price;
				}

				public void setOriginal_price(String original_price) {
					this.original_price = original_price;
				}

				public String getSettle() {
					return settle;
				}

				public void setSettle(String settle) {
					this.settle = settle;
				}

				public String getSection() {
					return section;
				}

				public void setSection(String section) {
					this.section = section;
				}

				public String getRow() {
					return row;
				}

				public void setRow(String row) {
					this.row = row;
				}

				public String getSplits() {
					return splits;
				}

				public void setSplits(String splits) {
					this.splits = splits;
				}

				public String getSplits_number() {
					return splits_number;
				}

				public void setSplits_number(String splits_number) {
					this.splits_number = splits_number;
				}

				public String getLeave_single() {
					return leave_single;
				}

				public void setLeave_single(String leave_single) {
					this.leave_single = leave_single;
				}

				public String getQuantity() {
					return quantity;
				}

				public void setQuantity(String quantity) {
					this.quantity = quantity;
				}

				public String getDelivery() {
					return delivery;
				}

				public void setDelivery(String delivery) {
					this.delivery = delivery;
				}

				public String getNote() {
					return note;
				}

				public void setNote(String note) {
					this.note = note;
				}

				public String getExpire() {
					return expire;
				}

				public void setExpire(String expire) {
					this.expire = expire;
				}

				public String getSpecial() {
					return special;
				}

				public void setSpecial(String special) {
					this.special = special;
				}

				public String getSpecial_limit() {
					return special_limit;
				}

				public void setSpecial_limit(String special_limit) {
					this.special_limit = special_limit;
				}

				public String getSpecial_start_time() {
					return special_start_time;
				}

				public void setSpecial_start_time(String special_start_time) {
					this.special_start_time = special_start_time;
				}

				public String getStart_time() {
					return start_time;
				}

				public void setStart_time(String start_time) {
					this.start_time = start_time;
				}

				public String getPremium() {
					return premium;
				}

				public void setPremium(String premium) {
					this.premium = premium;
				}

				public String getReady() {
					return ready;
				}

				public void setReady(String ready) {
					this.ready = ready;
				}

				public String getDiscount() {
					return discount;
				}

				public void setDiscount(String discount) {
					this.discount = discount;
				}

				public String getUpdated_at() {
					return updated_at;
				}

				public void setUpdated_at(String updated_at) {
					this.updated_at = updated_at;
				}


				public String getSection_id() {
					return section_id;
				}

				public void setSection_id(String section_id) {
					this.section_id = section_id;
				}

				public String getSupplier() {
					return supplier;
				}

				public void setSupplier(String supplier) {
					this.supplier = supplier;
				}

				public String getWenhui() {
					return wenhui;
				}

				public void setWenhui(String wenhui) {
					this.wenhui = wenhui;
				}
			}


			/**
			 * Object under key "5", with the same fields and behavior as Quntity6 but a separate
			 * type; a change to the field list has to be repeated in each of the six classes to
			 * keep all keys parsed alike.
			 */
			public static class Quntity5 {

				private String id;
				private String presale;
				private String status;
				private String user_verified;
				private String checked;
				private String deposit;
				private String deposit_amount;
				private String user_id;
				private String user_name;
				private String event_price_id;
				private String event_id;
				private String price;
				private String original_price;
				private String settle;
				private String section;
				private String row;
				/**
				 * splits and splits_number are separate text fields; nothing here ties one to the
				 * other, so a caller reading both must handle either being null on its own.
				 */
				private String splits;
				private String splits_number;
				private String leave_single;
				/**
				 * quantity arrives as text: Integer.parseInt("4") gives 4, while null, "" or "4.0"
				 * throws, so parse it inside a check or a catch.
				 */
				private String quantity;
				private String ready;
				private String delivery;
				private String note;
				private String expire;
				private String premium;
				/**
				 * start_time, like expire and updated_at, is kept as unparsed text; this class
				 * fixes no format, so comparing these values or doing arithmetic on them needs
				 * parsing with the format the reply uses.
				 */
				private String start_time;
				private String special;
				private String special_limit;
				private String special_start_time;
				private String discount;
				private String section_id;
				private String supplier;
				/**
				 * updated_at is matched by its own name, underscore included; a field named
				 * updatedAt would not pick up the key under Gson's default naming.
				 */
				private String updated_at;
				private String wenhui;

				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getPresale() {
					return presale;
				}

				public void setPresale(String presale) {
					this.presale = presale;
				}

				public String getStatus() {
					return status;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public String getUser_verified() {
					return user_verified;
				}

				public void setUser_verified(String user_verified) {
					this.user_verified = user_verified;
				}

				public String getChecked() {
					return checked;
				}

				public void setChecked(String checked) {
					this.checked = checked;
				}

				public String getDeposit() {
					return deposit;
				}

				public void setDeposit(String deposit) {
					this.deposit = deposit;
				}

				public String getDeposit_amount() {
					return deposit_amount;
				}

				public void setDeposit_amount(String deposit_amount) {
					this.deposit_amount = deposit_amount;
				}

				public String getUser_id() {
					return user_id;
				}

				public void setUser_id(String user_id) {
					this.user_id = user_id;
				}

				public String getUser_name() {
					return user_name;
				}

				public void setUser_name(String user_name) {
					this.user_name = user_name;
				}

				public String getEvent_price_id() {
					return event_price_id;
				}

				public void setEvent_price_id(String event_price_id) {
					this.event_price_id = event_price_id;
				}

				public String getEvent_id() {
					return event_id;
				}

				public void setEvent_id(String event_id) {
					this.event_id = event_id;
				}

				public String getPrice() {
					return price;
				}

				public void setPrice(String price) {
					this.price = price;
				}

				public String getOriginal_price() {
					return original_price;
				}

				public void setOriginal_price(String original_price) {
					this.original_price = original_price;
				}

				public String getSettle() {
					return settle;
				}

				public void setSettle(String settle) {
					this.settle = settle;
				}

				public String getSection() {
					return section;
				}

				public void setSection(String section) {
					this.section = section;
				}

				public String getRow() {
					return row;
				}

				public void setRow(String row) {
					this.row = row;
				}

				public String getSplits() {
					return splits;
				}

				public void setSplits(String splits) {
					this.splits = splits;
				}

				public String getSplits_number() {
					return splits_number;
				}

				public void setSplits_number(String splits_number) {
					this.splits_number = splits_number;
				}

				public String getLeave_single() {
					return leave_single;
				}

				public void setLeave_single(String leave_single) {
					this.leave_single = leave_single;
				}

				/**
				 * Returns the quantity text without conversion; an entry with no quantity key
				 * yields null, not "0".
				 */
				public String getQuantity() {
					return quantity;
				}

				/**
				 * Stores any string, including one that is not a number; no check happens here or
				 * during parsing.
				 */
				public void setQuantity(String quantity) {
					this.quantity = quantity;
				}

				public String getDelivery() {
					return delivery;
				}

				public void setDelivery(String delivery) {
					this.delivery = delivery;
				}

				public String getNote() {
					return note;
				}

				public void setNote(String note) {
					this.note = note;
				}

				public String getExpire() {
					return expire;
				}

				public void setExpire(String expire) {
					this.expire = expire;
				}

				public String getSpecial() {
					return special;
				}

				public void setSpecial(String special) {
					this.special = special;
				}

				public String getSpecial_limit() {
					return special_limit;
				}

				public void setSpecial_limit(String special_limit) {
					this.special_limit = special_limit;
				}

				public String getSpecial_start_time() {
					return special_start_time;
				}

				public void setSpecial_start_time(String special_start_time) {
					this.special_start_time = special_start_time;
				}

				/**
				 * Returns start_time exactly as received; comparing two values as strings gives
				 * time order when both use one fixed-width format with the largest unit first, and
				 * not in general.
				 */
				public String getStart_time() {
					return start_time;
				}

				public void setStart_time(String start_time) {
					this.start_time = start_time;
				}

				public String getPremium() {
					return premium;
				}

				public void setPremium(String premium) {
					this.premium = premium;
				}

				public String getReady() {
					return ready;
				}

				public void setReady(String ready) {
					this.ready = ready;
				}

				public String getDiscount() {
					return discount;
				}

				public void setDiscount(String discount) {
					this.discount = discount;
				}

				public String getUpdated_at() {
					return updated_at;
				}

				public void setUpdated_at(String updated_at) {
					this.updated_at = updated_at;
				}


				public String getSection_id() {
					return section_id;
				}

				public void setSection_id(String section_id) {
					this.section_id = section_id;
				}

				public String getSupplier() {
					return supplier;
				}

				public void setSupplier(String supplier) {
					this.supplier = supplier;
				}

				public String getWenhui() {
					return wenhui;
				}

				public void setWenhui(String wenhui) {
					this.wenhui = wenhui;
				}
			}


			/**
			 * Object under key "4"; its class shares no supertype with the other entry classes
			 * beyond Object, so code that handles any entry must either repeat itself for each
			 * class or copy values across.
			 */
			public static class Quntity4 {

				private String id;
				private String presale;
				private String status;
				private String user_verified;
				private String checked;
				/**
				 * deposit and deposit_amount are two independent strings; this class neither
				 * derives one from the other nor checks that they agree.
				 */
				private String deposit;
				private String deposit_amount;
				/**
				 * user_id and user_name come from the reply as text and are stored as given, with
				 * no check that either is present.
				 */
				private String user_id;
				private String user_name;
				private String event_price_id;
				private String event_id;
				private String price;
				private String original_price;
				private String settle;
				private String section;
				private String row;
				private String splits;
				private String splits_number;
				private String leave_single;
				private String quantity;
				private String ready;
				private String delivery;
				private String note;
				private String expire;
				private String premium;
				private String start_time;
				private String special;
				private String special_limit;
				private String special_start_time;
				/**
				 * discount is unconverted text; a caller doing arithmetic with it parses it first,
				 * for example with new BigDecimal("0.9"), and this class defines no rule for how
				 * it relates to price.
				 */
				private String discount;
				private String section_id;
				private String supplier;
				private String updated_at;
				private String wenhui;

				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getPresale() {
					return presale;
				}

				public void setPresale(String presale) {
					this.presale = presale;
				}

				public String getStatus() {
					return status;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public String getUser_verified() {
					return user_verified;
				}

				public void setUser_verified(String user_verified) {
					this.user_verified = user_verified;
				}

				public String getChecked() {
					return checked;
				}

				public void setChecked(String checked) {
					this.checked = checked;
				}

				/**
				 * Returns the deposit text or null; nothing here treats a missing value as zero.
				 */
				public String getDeposit() {
					return deposit;
				}

				public void setDeposit(String deposit) {
					this.deposit = deposit;
				}

				/**
				 * Returns deposit_amount as received; new BigDecimal(getDeposit_amount()) throws
				 * on null or non-numeric text, so check the value first.
				 */
				public String getDeposit_amount() {
					return deposit_amount;
				}

				public void setDeposit_amount(String deposit_amount) {
					this.deposit_amount = deposit_amount;
				}

				public String getUser_id() {
					return user_id;
				}

				public void setUser_id(String user_id) {
					this.user_id = user_id;
				}

				public String getUser_name() {
					return user_name;
				}

				public void setUser_name(String user_name) {
					this.user_name = user_name;
				}

				public String getEvent_price_id() {
					return event_price_id;
				}

				public void setEvent_price_id(String event_price_id) {
					this.event_price_id = event_price_id;
				}

				public String getEvent_id() {
					return event_id;
				}

				public void setEvent_id(String event_id) {
					this.event_id = event_id;
				}

				public String getPrice() {
					return price;
				}

				public void setPrice(String price) {
					this.price = price;
				}

				public String getOriginal_price() {
					return original_price;
				}

				public void setOriginal_price(String original_price) {
					this.original_price = original_price;
				}

				public String getSettle() {
					return settle;
				}

				public void setSettle(String settle) {
					this.settle = settle;
				}

				public String getSection() {
					return section;
				}

				public void setSection(String section) {
					this.section = section;
				}

				public String getRow() {
					return row;
				}

				public void setRow(String row) {
					this.row = row;
				}

				public String getSplits() {
					return splits;
				}

				public void setSplits(String splits) {
					this.splits = splits;
				}

				public String getSplits_number() {
					return splits_number;
				}

				public void setSplits_number(String splits_number) {
					this.splits_number = splits_number;
				}

				public String getLeave_single() {
					return leave_single;
				}

				public void setLeave_single(String leave_single) {
					this.leave_single = leave_single;
				}

				public String getQuantity() {
					return quantity;
				}

				public void setQuantity(String quantity) {
					this.quantity = quantity;
				}

				public String getDelivery() {
					return delivery;
				}

				public void setDelivery(String delivery) {
					this.delivery = delivery;
				}

				public String getNote() {
					return note;
				}

				public void setNote(String note) {
					this.note = note;
				}

				public String getExpire() {
					return expire;
				}

				public void setExpire(String expire) {
					this.expire = expire;
				}

				public String getSpecial() {
					return special;
				}

				public void setSpecial(String special) {
					this.special = special;
				}

				public String getSpecial_limit() {
					return special_limit;
				}

				public void setSpecial_limit(String special_limit) {
					this.special_limit = special_limit;
				}

				public String getSpecial_start_time() {
					return special_start_time;
				}

				public void setSpecial_start_time(String special_start_time) {
					this.special_start_time = special_start_time;
				}

				public String getStart_time() {
					return start_time;
				}

				public void setStart_time(String start_time) {
					this.start_time = start_time;
				}

				public String getPremium() {
					return premium;
				}

				public void setPremium(String premium) {
					this.premium = premium;
				}

				public String getReady() {
					return ready;
				}

				public void setReady(String ready) {
					this.ready = ready;
				}

				/**
				 * Returns the discount text unchanged, or null if the key was absent.
				 */
				public String getDiscount() {
					return discount;
				}

				public void setDiscount(String discount) {
					this.discount = discount;
				}

				public String getUpdated_at() {
					return updated_at;
				}

				public void setUpdated_at(String updated_at) {
					this.updated_at = updated_at;
				}


				public String getSection_id() {
					return section_id;
				}

				public void setSection_id(String section_id) {
					this.section_id = section_id;
				}

				public String getSupplier() {
					return supplier;
				}

				public void setSupplier(String supplier) {
					this.supplier = supplier;
				}

				public String getWenhui() {
					return wenhui;
				}

				public void setWenhui(String wenhui) {
					this.wenhui = wenhui;
				}
			}

			/**
			 * Object under key "3", laid out exactly like the other entry classes; Gson fills
			 * whichever of the fields below have keys in the reply and leaves the rest null, so a
			 * partial entry still parses.
			 */
			public static class Quntity3 {

				private String id;
				private String presale;
				private String status;
				private String user_verified;
				/**
				 * checked, like status, ready and similar fields, is a string rather than a
				 * boolean; compare it with equals on a constant written first, so a null field
				 * gives false instead of throwing, and never with ==.
				 */
				private String checked;
				private String deposit;
				private String deposit_amount;
				private String user_id;
				private String user_name;
				private String event_price_id;
				private String event_id;
				private String price;
				private String original_price;
				private String settle;
				/**
				 * section, row and section_id are three separate strings; nothing in this class
				 * keeps section and section_id in step.
				 */
				private String section;
				private String row;
				private String splits;
				private String splits_number;
				private String leave_single;
				private String quantity;
				private String ready;
				private String delivery;
				private String note;
				private String expire;
				private String premium;
				private String start_time;
				private String special;
				private String special_limit;
				private String special_start_time;
				private String discount;
				private String section_id;
				private String supplier;
				private String updated_at;
				private String wenhui;

				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getPresale() {
					return presale;
				}

				public void setPresale(String presale) {
					this.presale = presale;
				}

				public String getStatus() {
					return status;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public String getUser_verified() {
					return user_verified;
				}

				public void setUser_verified(String user_verified) {
					this.user_verified = user_verified;
				}

				/**
				 * Returns checked as text; a JSON true in the reply arrives here as "true" and a
				 * JSON 1 as "1", so callers must accept whichever form the reply uses.
				 */
				public String getChecked() {
					return checked;
				}

				public void setChecked(String checked) {
					this.checked = checked;
				}

				public String getDeposit() {
					return deposit;
				}

				public void setDeposit(String deposit) {
					this.deposit = deposit;
				}

				public String getDeposit_amount() {
					return deposit_amount;
				}

				public void setDeposit_amount(String deposit_amount) {
					this.deposit_amount = deposit_amount;
				}

				public String getUser_id() {
					return user_id;
				}

				public void setUser_id(String user_id) {
					this.user_id = user_id;
				}

				public String getUser_name() {
					return user_name;
				}

				public void setUser_name(String user_name) {
					this.user_name = user_name;
				}

				public String getEvent_price_id() {
					return event_price_id;
				}

				public void setEvent_price_id(String event_price_id) {
					this.event_price_id = event_price_id;
				}

				public String getEvent_id() {
					return event_id;
				}

				public void setEvent_id(String event_id) {
					this.event_id = event_id;
				}

				public String getPrice() {
					return price;
				}

				public void setPrice(String price) {
					this.price = price;
				}

				public String getOriginal_price() {
					return original_price;
				}

				public void setOriginal_price(String original_price) {
					this.original_price = original_price;
				}

				public String getSettle() {
					return settle;
				}

				public void setSettle(String settle) {
					this.settle = settle;
				}

				public String getSection() {
					return section;
				}

				public void setSection(String section) {
					this.section = section;
				}

				/**
				 * Returns row as given; as strings "10" sorts before "9", so parse values before
				 * ordering rows numerically.
				 */
				public String getRow() {
					return row;
				}

				public void setRow(String row) {
					this.row = row;
				}

				public String getSplits() {
					return splits;
				}

				public void setSplits(String splits) {
					this.splits = splits;
				}

				public String getSplits_number() {
					return splits_number;
				}

				public void setSplits_number(String splits_number) {
					this.splits_number = splits_number;
				}

				public String getLeave_single() {
					return leave_single;
				}

				public void setLeave_single(String leave_single) {
					this.leave_single = leave_single;
				}

				public String getQuantity() {
					return quantity;
				}

				public void setQuantity(String quantity) {
					this.quantity = quantity;
				}

				public String getDelivery() {
					return delivery;
				}

				public void setDelivery(String delivery) {
					this.delivery = delivery;
				}

				public String getNote() {
					return note;
				}

				public void setNote(String note) {
					this.note = note;
				}

				public String getExpire() {
					return expire;
				}

				public void setExpire(String expire) {
					this.expire = expire;
				}

				public String getSpecial() {
					return special;
				}

				public void setSpecial(String special) {
					this.special = special;
				}

				public String getSpecial_limit() {
					return special_limit;
				}

				public void setSpecial_limit(String special_limit) {
					this.special_limit = special_limit;
				}

				public String getSpecial_start_time() {
					return special_start_time;
				}

				public void setSpecial_start_time(String special_start_time) {
					this.special_start_time = special_start_time;
				}

				public String getStart_time() {
					return start_time;
				}

				public void setStart_time(String start_time) {
					this.start_time = start_time;
				}

				public String getPremium() {
					return premium;
				}

				public void setPremium(String premium) {
					this.premium = premium;
				}

				public String getReady() {
					return ready;
				}

				public void setReady(String ready) {
					this.ready = ready;
				}

				public String getDiscount() {
					return discount;
				}

				public void setDiscount(String discount) {
					this.discount = discount;
				}

				public String getUpdated_at() {
					return updated_at;
				}

				public void setUpdated_at(String updated_at) {
					this.updated_at = updated_at;
				}


				/**
				 * Returns the section_id text, or null when absent.
				 */
				public String getSection_id() {
					return section_id;
				}

				public void setSection_id(String section_id) {
					this.section_id = section_id;
				}

				public String getSupplier() {
					return supplier;
				}

				public void setSupplier(String supplier) {
					this.supplier = supplier;
				}

				public String getWenhui() {
					return wenhui;
				}

				public void setWenhui(String wenhui) {
					this.wenhui = wenhui;
				}
			}

			/**
			 * Object under key "2", one of the five entry classes without sessionID; those five do
			 * not implement Serializable either, so passing one to ObjectOutputStream throws
			 * NotSerializableException.
			 */
			public static class Quntity2 {

				private String id;
				private String presale;
				private String status;
				private String user_verified;
				private String checked;
				private String deposit;
				private String deposit_amount;
				private String user_id;
				private String user_name;
				/**
				 * event_price_id and event_id are held as text, so two ids are equal here only if
				 * their strings match exactly, and "07" differs from "7".
				 */
				private String event_price_id;
				private String event_id;
				private String price;
				private String original_price;
				private String settle;
				private String section;
				private String row;
				private String splits;
				private String splits_number;
				private String leave_single;
				private String quantity;
				private String ready;
				private String delivery;
				private String note;
				private String expire;
				private String premium;
				private String start_time;
				/**
				 * special, special_limit and special_start_time are three unrelated strings to
				 * this class; nothing checks that the limit or start time is present when special
				 * is.
				 */
				private String special;
				private String special_limit;
				private String special_start_time;
				private String discount;
				private String section_id;
				private String supplier;
				private String updated_at;
				/**
				 * updated_at is kept as received; this class never sets it itself, so it changes
				 * only through setUpdated_at or a new parse.
				 */
				private String wenhui;

				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getPresale() {
					return presale;
				}

				public void setPresale(String presale) {
					this.presale = presale;
				}

				public String getStatus() {
					return status;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public String getUser_verified() {
					return user_verified;
				}

				public void setUser_verified(String user_verified) {
					this.user_verified = user_verified;
				}

				public String getChecked() {
					return checked;
				}

				public void setChecked(String checked) {
					this.checked = checked;
				}

				public String getDeposit() {
					return deposit;
				}

				public void setDeposit(String deposit) {
					this.deposit = deposit;
				}

				public String getDeposit_amount() {
					return deposit_amount;
				}

				public void setDeposit_amount(String deposit_amount) {
					this.deposit_amount = deposit_amount;
				}

				public String getUser_id() {
					return user_id;
				}

				public void setUser_id(String user_id) {
					this.user_id = user_id;
				}

				public String getUser_name() {
					return user_name;
				}

				public void setUser_name(String user_name) {
					this.user_name = user_name;
				}

				/**
				 * Returns the event_price_id text or null.
				 */
				public String getEvent_price_id() {
					return event_price_id;
				}

				public void setEvent_price_id(String event_price_id) {
					this.event_price_id = event_price_id;
				}

				public String getEvent_id() {
					return event_id;
				}

				public void setEvent_id(String event_id) {
					this.event_id = event_id;
				}

				public String getPrice() {
					return price;
				}

				public void setPrice(String price) {
					this.price = price;
				}

				public String getOriginal_price() {
					return original_price;
				}

				public void setOriginal_price(String original_price) {
					this.original_price = original_price;
				}

				public String getSettle() {
					return settle;
				}

				public void setSettle(String settle) {
					this.settle = settle;
				}

				public String getSection() {
					return section;
				}

				public void setSection(String section) {
					this.section = section;
				}

				public String getRow() {
					return row;
				}

				public void setRow(String row) {
					this.row = row;
				}

				public String getSplits() {
					return splits;
				}

				public void setSplits(String splits) {
					this.splits = splits;
				}

				public String getSplits_number() {
					return splits_number;
				}

				public void setSplits_number(String splits_number) {
					this.splits_number = splits_number;
				}

				public String getLeave_single() {
					return leave_single;
				}

				public void setLeave_single(String leave_single) {
					this.leave_single = leave_single;
				}

				public String getQuantity() {
					return quantity;
				}

				public void setQuantity(String quantity) {
					this.quantity = quantity;
				}

				public String getDelivery() {
					return delivery;
				}

				public void setDelivery(String delivery) {
					this.delivery = delivery;
				}

				public String getNote() {
					return note;
				}

				public void setNote(String note) {
					this.note = note;
				}

				public String getExpire() {
					return expire;
				}

				public void setExpire(String expire) {
					this.expire = expire;
				}

				public String getSpecial() {
					return special;
				}

				public void setSpecial(String special) {
					this.special = special;
				}

				/**
				 * Returns special_limit as received; turning it into a count needs
				 * Integer.parseInt, which throws on null or "".
				 */
				public String getSpecial_limit() {
					return special_limit;
				}

				public void setSpecial_limit(String special_limit) {
					this.special_limit = special_limit;
				}

				public String getSpecial_start_time() {
					return special_start_time;
				}

				public void setSpecial_start_time(String special_start_time) {
					this.special_start_time = special_start_time;
				}

				public String getStart_time() {
					return start_time;
				}

				public void setStart_time(String start_time) {
					this.start_time = start_time;
				}

				public String getPremium() {
					return premium;
				}

				public void setPremium(String premium) {
					this.premium = premium;
				}

				public String getReady() {
					return ready;
				}

				public void setReady(String ready) {
					this.ready = ready;
				}

				public String getDiscount() {
					return discount;
				}

				public void setDiscount(String discount) {
					this.discount = discount;
				}

				public String getUpdated_at() {
					return updated_at;
				}

				public void setUpdated_at(String updated_at) {
					this.updated_at = updated_at;
				}


				public String getSection_id() {
					return section_id;
				}

				public void setSection_id(String section_id) {
					this.section_id = section_id;
				}

				public String getSupplier() {
					return supplier;
				}

				public void setSupplier(String supplier) {
					this.supplier = supplier;
				}

				/**
				 * Returns the wenhui text or null, stored under the same name as its JSON key.
				 */
				public String getWenhui() {
					return wenhui;
				}

				public void setWenhui(String wenhui) {
					this.wenhui = wenhui;
				}
			}

			/**
			 * Object under key "1". It is the only class in this tree that implements
			 * Serializable, and every field is a String, so an instance can be written by
			 * ObjectOutputStream on its own; writing a PriceObjectBean or the root that holds it
			 * still throws NotSerializableException, since those classes do not implement the
			 * interface.
			 */
			public static class Quntity1 implements Serializable {

				/**
				 * Same 34 fields as the other entry classes, in the same order, so values can be
				 * copied field by field between them.
				 */
				private String id;
				private String presale;
				private String status;
				private String user_verified;
				private String checked;
				private String deposit;
				private String deposit_amount;
				private String user_id;
				private String user_name;
				private String event_price_id;
				private String event_id;
				private String price;
				private String original_price;
				private String settle;
				private String section;
				private String row;
				private String splits;
				private String splits_number;
				private String leave_single;
				private String quantity;
				private String ready;
				private String delivery;
				private String note;
				private String expire;
				private String premium;
				private String start_time;
				private String special;
				private String special_limit;
				private String special_start_time;
				private String discount;
				private String section_id;
				private String supplier;
				private String updated_at;
				private String wenhui;
				private String sessionID;

				/**
				 * Returns the id text of this entry; the getters of this class mirror those of the
				 * other five and add only the sessionID pair.
				 */
				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getPresale() {
					return presale;
				}

				public void setPresale(String presale) {
					this.presale = presale;
				}

				public String getStatus() {
					return status;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public String getUser_verified() {
					return user_verified;
				}

				public void setUser_verified(String user_verified) {
					this.user_verified = user_verified;
				}

				public String getChecked() {
					return checked;
				}

				public void setChecked(String checked) {
					this.checked = checked;
				}

				public String getDeposit() {
					return deposit;
				}

				public void setDeposit(String deposit) {
					this.deposit = deposit;
				}

				public String getDeposit_amount() {
					return deposit_amount;
				}

				public void setDeposit_amount(String deposit_amount) {
					this.deposit_amount = deposit_amount;
				}

				public String getUser_id() {
					return user_id;
				}

				public void setUser_id(String user_id) {
					this.user_id = user_id;
				}

				public String getUser_name() {
					return user_name;
				}

				public void setUser_name(String user_name) {
					this.user_name = user_name;
				}

				public String getEvent_price_id() {
					return event_price_id;
				}

				public void setEvent_price_id(String event_price_id) {
					this.event_price_id = event_price_id;
				}

				public String getEvent_id() {
					return event_id;
				}

				public void setEvent_id(String event_id) {
					this.event_id = event_id;
				}

				public String getPrice() {
					return price;
				}

				public void setPrice(String price) {
					this.price = price;
				}

				public String getOriginal_price() {
					return original_price;
				}

				public void setOriginal_price(String original_price) {
					this.original_price = original_price;
				}

				public String getSettle() {
					return settle;
				}

				public void setSettle(String settle) {
					this.settle = settle;
				}

				public String getSection() {
					return section;
				}

				public void setSection(String section) {
					this.section = section;
				}

				public String getRow() {
					return row;
				}

				public void setRow(String row) {
					this.row = row;
				}

				public String getSplits() {
					return splits;
				}

				public void setSplits(String splits) {
					this.splits = splits;
				}

				public String getSplits_number() {
					return splits_number;
				}

				public void setSplits_number(String splits_number) {
					this.splits_number = splits_number;
				}

				public String getLeave_single() {
					return leave_single;
				}

				public void setLeave_single(String leave_single) {
					this.leave_single = leave_single;
				}

				public String getQuantity() {
					return quantity;
				}

				public void setQuantity(String quantity) {
					this.quantity = quantity;
				}

				public String getDelivery() {
					return delivery;
				}

				public void setDelivery(String delivery) {
					this.delivery = delivery;
				}

				public String getNote() {
					return note;
				}

				public void setNote(String note) {
					this.note = note;
				}

				public String getExpire() {
					return expire;
				}

				public void setExpire(String expire) {
					this.expire = expire;
				}

				public String getSpecial() {
					return special;
				}

				public void setSpecial(String special) {
					this.special = special;
				}

				public String getSpecial_limit() {
					return special_limit;
				}

				public void setSpecial_limit(String special_limit) {
					this.special_limit = special_limit;
				}

				public String getSpecial_start_time() {
					return special_start_time;
				}

				public void setSpecial_start_time(String special_start_time) {
					this.special_start_time = special_start_time;
				}

				public String getStart_time() {
					return start_time;
				}

				public void setStart_time(String start_time) {
					this.start_time = start_time;
				}

				public String getPremium() {
					return premium;
				}

				public void setPremium(String premium) {
					this.premium = premium;
				}

				public String getReady() {
					return ready;
				}

				public void setReady(String ready) {
					this.ready = ready;
				}

				public String getDiscount() {
					return discount;
				}

				public void setDiscount(String discount) {
					this.discount = discount;
				}

				public String getUpdated_at() {
					return updated_at;
				}

				public void setUpdated_at(String updated_at) {
					this.updated_at = updated_at;
				}


				public String getSection_id() {
					return section_id;
				}

				public void setSection_id(String section_id) {
					this.section_id = section_id;
				}

				public String getSupplier() {
					return supplier;
				}

				public void setSupplier(String supplier) {
					this.supplier = supplier;
				}

				public String getWenhui() {
					return wenhui;
				}

				public void setWenhui(String wenhui) {
					this.wenhui = wenhui;
				}

				/**
				 * Returns sessionID, which is null after parsing a reply that lacks the key; it is
				 * the one value an entry from key "1" can hold that no other entry can.
				 */
				public String getSessionID() {
					return sessionID;
				}

				/**
				 * Stores the value as given; because the field is not transient, it is included
				 * both when ObjectOutputStream serializes this object and, if not null, when Gson
				 * writes it to JSON.
				 */
				public void setSessionID(String sessionID) {
					this.sessionID = sessionID;
				}
			}

		}
	}
}

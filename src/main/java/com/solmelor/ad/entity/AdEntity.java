/*
 * Holds one ad's fields as a plain bean, with a getter and setter per field and no logic of its
 * own. AdWindowsManager receives instances from AdDataManagement and hands them to the grid and
 * interstitial views. It also passes them in lists to RequestConfig.getReportData for exposure
 * reports.
 */
package com.solmelor.ad.entity;

public class AdEntity {
		private int adgroup_id;
		private String name;
		private String adcampaign_id;
		private String adset;
		private String package_name;
		public String getPackage_name() {
			return package_name;
		}
		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}
		private String title;
		private String description;
		private String link_url;
		private String mdpiImageurl;
		private String hdpiImageurl;
		private String ldpiImageurl;
		/**
		 * The accessors return and store this array by reference, so a change made through either
		 * side shows up in the entity.
		 */
		private String [] imageSize;
		private String report_mode;
		/**
		 * downSize and totalSize are set separately, and nothing here keeps downSize at or below
		 * totalSize.
		 */
		private double downSize;
		/**
		 * Starts at 1 while the other numeric fields start at 0, so it is non-zero until
		 * setTotalSize changes it.
		 */
		private double totalSize=1;
		/**
		 * Starts at 0, and setDownState accepts any int without a check.
		 */
		private int downState;
		
		public int getDownState() {
			return downState;
		}
		public void setDownState(int downState) {
			this.downState = downState;
		}
		public String getReport_mode() {
			return report_mode;
		}
		public void setReport_mode(String report_mode) {
			this.report_mode = report_mode;
		}
		public double getDownSize() {
			return downSize;
		}
		public void setDownSize(double downSize) {
			this.downSize = downSize;
		}
		public double getTotalSize() {
			return totalSize;
		}
		public void setTotalSize(double totalSize) {
			this.totalSize = totalSize;
		}
		public int getAdgroup_id() {
			return adgroup_id;
		}
		public void setAdgroup_id(int adgroup_id) {
			this.adgroup_id = adgroup_id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAdcampaign_id() {
			return adcampaign_id;
		}
		public void setAdcampaign_id(String adcampaign_id) {
			this.adcampaign_id = adcampaign_id;
		}
		public String getAdset() {
			return adset;
		}
		public void setAdset(String adset) {
			this.adset = adset;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getLink_url() {
			return link_url;
		}
		public void setLink_url(String link_url) {
			this.link_url = link_url;
		}
		public String getMdpiImageurl() {
			return mdpiImageurl;
		}
		public void setMdpiImageurl(String mdpiImageurl) {
			this.mdpiImageurl = mdpiImageurl;
		}
		public String getHdpiImageurl() {
			return hdpiImageurl;
		}
		public void setHdpiImageurl(String hdpiImageurl) {
			this.hdpiImageurl = hdpiImageurl;
		}
		public String getLdpiImageurl() {
			return ldpiImageurl;
		}
		public void setLdpiImageurl(String ldpiImageurl) {
			this.ldpiImageurl = ldpiImageurl;
		}
		public String[] getImageSize() {
			return imageSize;
		}
		public void setImageSize(String[] imageSize) {
			this.imageSize = imageSize;
		}
}

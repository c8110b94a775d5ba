package com.zallavia.client.processactivity;

/**
 * Plain holder of independent fields with no validation. Strings stay null and booleans stay
 * false until set, and setters accept any value including null.
 */
public class UpdateContent {
	private boolean enabled;
	private String title;
	private String url;
	private String content;
	private boolean visible;
	private String hint;
	private String label;
	private boolean selected;

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the hint
	 */
	public String getHint() {
		return hint;
	}

	/**
	 * @param hint the hint to set
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	// The update dialog's fields, as UpdateChecker reads them from the "content" object.
	private String version;
	private String detail;
	private String updateBtn;
	private boolean updateBtnHidden;
	private boolean closeBtnHidden;
	private boolean versionLabelHidden;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getUpdateBtn() {
		return updateBtn;
	}

	public void setUpdateBtn(String updateBtn) {
		this.updateBtn = updateBtn;
	}

	public boolean isUpdateBtnHidden() {
		return updateBtnHidden;
	}

	public void setUpdateBtnHidden(boolean updateBtnHidden) {
		this.updateBtnHidden = updateBtnHidden;
	}

	public boolean isCloseBtnHidden() {
		return closeBtnHidden;
	}

	public void setCloseBtnHidden(boolean closeBtnHidden) {
		this.closeBtnHidden = closeBtnHidden;
	}

	public boolean isVersionLabelHidden() {
		return versionLabelHidden;
	}

	public void setVersionLabelHidden(boolean versionLabelHidden) {
		this.versionLabelHidden = versionLabelHidden;
	}
}

package com.renlalia.client;

/**
 * One &lt;tile&gt; of R.xml.tileinfo: image src, layer (0 object, 1 building, 2 normal, 3 larger),
 * grid row and col, and the building point id.
 */
public class CityTile {

	/**
	 * The fields are primitive and start at 0, so an unset layer reads as the object layer.
	 */
	private String src;
	private int layer;
	private int row;
	private int col;
	private int pointID;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getPointID() {
		return pointID;
	}

	public void setPointID(int pointID) {
		this.pointID = pointID;
	}
}

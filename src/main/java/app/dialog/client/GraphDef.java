/*
 * Builds a graph definition on top of the pane id, name and title read by ElementDefBase. The
 * dataPoints entry must be a typed list whose WS_LTYPE is WSGraphDataPointDef; its values become
 * GraphDataPoint objects in order, and the identityDataPoint store becomes one more. Axis labels,
 * axis ranges and the quadrant-lines flag are optional and stay null or false when their keys are
 * missing.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.List;

public class GraphDef extends ElementDefBase {
	private List<GraphDataPoint> dataPoints;
	private boolean displayQuadrantLines;
	private String graphType;
	private GraphDataPoint identityDataPoint;
	private String xAxisLabel;
	private Long xAxisRangeFrom;
	private Long xAxisRangeTo;
	private String yAxisLabel;
	private Long yAxisRangeFrom;
	private Long yAxisRangeTo;

	GraphDef(JSONObject cache) {
		super(cache);
		// setName stores into graphType, so getGraphType returns the value under the graphType
		// key.
		this.setName(cache.getString("graphType"));
		JSONObject dataPoints = cache.getJSONObject("dataPoints");
		// Any other list type stops construction with IllegalArgumentException before any data
		// point is parsed.
		if (!dataPoints.getString("WS_LTYPE").equals("WSGraphDataPointDef")) {
			throw new IllegalArgumentException("List type must be WSGraphDataPointDef");
		}

		JSONArray list = dataPoints.getJSONArray("values");
		List<GraphDataPoint> data = new ArrayList<GraphDataPoint>(list.length());
		for (int i = 0; i < list.length(); i++) {
			data.add(new GraphDataPoint(list.getJSONObject(i)));
		}
		this.setDataPoints(data);
		// identityDataPoint is required, because its store is read without a has check.
		this.setIdentityDataPoint(new GraphDataPoint(cache.getJSONObject("identityDataPoint")));
		this.setTitle(cache.optString("legendTitle"));
		if (cache.has("displayQuadrantLines")) {
			this.displayQuadrantLines = cache.getBoolean("displayQuadrantLines");
		}
		if (cache.has("xAxisLabel")) {
			this.xAxisLabel = cache.getString("xAxisLabel");
		}
		// Range bounds are boxed Longs, so a missing key reads as null while a present 0 reads as
		// 0.
		if (cache.has("xAxisRangeFrom")) {
			this.xAxisRangeFrom = cache.getLong("xAxisRangeFrom");
		}
		if (cache.has("xAxisRangeTo")) {
			this.xAxisRangeTo = cache.getLong("xAxisRangeTo");
		}
		if (cache.has("yAxisLabel")) {
			this.yAxisLabel = cache.getString("yAxisLabel");
		}
		if (cache.has("yAxisRangeFrom")) {
			this.yAxisRangeFrom = cache.getLong("yAxisRangeFrom");
		}
		if (cache.has("yAxisRangeTo")) {
			this.yAxisRangeTo = cache.getLong("yAxisRangeTo");
		}
	}

	public void setDataPoints(List<GraphDataPoint> dataPoints) {
		this.dataPoints = dataPoints;
	}

	public List<GraphDataPoint> getDataPoints() {
		return dataPoints;
	}

	public boolean getDisplayQuadrantLines() {
		return displayQuadrantLines;
	}

	public String getGraphType() {
		return graphType;
	}

	public GraphDataPoint getIdentityDataPoint() {
		return identityDataPoint;
	}

	public String getXAxisLabel() {
		return xAxisLabel;
	}

	public Long getXAxisRangeFrom() {
		return xAxisRangeFrom;
	}

	public Long getXAxisRangeTo() {
		return xAxisRangeTo;
	}

	public String getYAxisLabel() {
		return yAxisLabel;
	}

	public Long getYAxisRangeFrom() {
		return yAxisRangeFrom;
	}

	public Long getYAxisRangeTo() {
		return yAxisRangeTo;
	}

	public void setName(String name) {
		this.graphType = name;
	}

	public void setIdentityDataPoint(GraphDataPoint identityDataPoint) {
		this.identityDataPoint = identityDataPoint;
	}

	public void setTitle(String legendTitle) {
	}

}

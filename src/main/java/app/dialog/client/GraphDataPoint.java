/*
 * Holds one data-point definition of a graph, read from a JSONObject. name, type and legendKey are
 * read unconditionally. The plot type, bubble radius name, series colour and x-axis name are each
 * read only when their key exists and otherwise stay null. Public setters let the name, legend key
 * and plot type change after construction.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class GraphDataPoint {
    private String legendKey;
    private String name;
    private String bubbleRadiusName;
    private String plotType;
    private String seriesColor;
    private String xAxisName;

    GraphDataPoint(final JSONObject cache) {
        this.setName(cache.getString("name"));
        this.setType(cache.getString("type"));
        this.setLegendKey(cache.getString("legendKey"));
        // Optional keys are probed with has so that a store lacking them still constructs; the
        // matching getters then return null.
        if (cache.has("plotType")) {
            this.setPlotType(cache.getString("plotType"));
        }
        if (cache.has("bubbleRadiusName")) {
            this.bubbleRadiusName = cache.getString("bubbleRadiusName");
        }
        if (cache.has("bubbleRadiusType")) {
            cache.getString("bubbleRadiusType");
        }
        if (cache.has("seriesColor")) {
            this.seriesColor = cache.getString("seriesColor");
        }
        if (cache.has("xAxisName")) {
            this.xAxisName = cache.getString("xAxisName");
        }
        if (cache.has("xAxisType")) {
            cache.getString("xAxisType");
        }
    }

    public String getBubbleRadiusName() {
        return this.bubbleRadiusName;
    }

    public String getLegendKey() {
        return this.legendKey;
    }

    public String getName() {
        return this.name;
    }

    public String getPlotType() {
        return this.plotType;
    }

    public String getSeriesColor() {
        return this.seriesColor;
    }

    public String getXAxisName() {
        return this.xAxisName;
    }

    public void setLegendKey(final String legendKey) {
        this.legendKey = legendKey;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPlotType(final String plotType) {
        this.plotType = plotType;
    }

    public void setType(final String type) {
    }
}

/*
 * Stand-in for the chart loader that the chart pages load from the app's assets (the real one
 * is fetched from the chart service, which can't be had here). It defines just what the two pages
 * call and draws each chart's data table as a plain HTML table.
 */
var google = {
	load: function (module, version, options) {},
	setOnLoadCallback: function (callback) {
		if (document.readyState === "loading")
			document.addEventListener("DOMContentLoaded", callback);
		else
			callback();
	},
	visualization: {
		arrayToDataTable: function (rows) {
			return { rows: rows, formatted: {} };
		},
		NumberFormat: function (options) {
			this.format = function (data, column) {
				for (var i = 1; i < data.rows.length; i++) {
					var parts = Number(data.rows[i][column]).toFixed(2).split(".");
					parts[0] = parts[0].replace(/\B(?=(\d{3})+(?!\d))/g, ",");
					data.formatted[i + ":" + column] = parts.join(".");
				}
			};
		}
	}
};

function drawTable(element, data, options) {
	var html = options.title ? "<p>" + options.title + "</p>" : "";
	html += "<table border=\"1\">";
	for (var i = 0; i < data.rows.length; i++) {
		html += "<tr>";
		for (var j = 0; j < data.rows[i].length; j++) {
			var text = data.formatted[i + ":" + j];
			html += (i === 0 ? "<th>" : "<td>") + (text === undefined ? data.rows[i][j] : text) + (i === 0 ? "</th>" : "</td>");
		}
		html += "</tr>";
	}
	element.innerHTML = html + "</table>";
}

google.visualization.ColumnChart = function (element) {
	this.draw = function (data, options) { drawTable(element, data, options); };
};
google.visualization.PieChart = google.visualization.ColumnChart;

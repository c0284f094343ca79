// Shows the "data" rows of a report's JSON in the table with id "rows", one column per field.
function fill(data) {
    var table = document.getElementById('rows'), keys = data.length ? Object.keys(data[0]) : [];
    table.innerHTML = '';
    [keys].concat(data.map(function (d) { return keys.map(function (k) { return d[k]; }); })).forEach(function (cells) {
        var row = table.insertRow();
        cells.forEach(function (cell) { row.insertCell().textContent = cell; });
    });
}

function loadRows(url) {
    fetch(url).then(function (r) { return r.json(); }).then(function (j) { fill(j.data); });
}

// Sends the form's fields to its action and shows the rows instead of leaving the page.
function showRows(form) {
    loadRows(form.action + '?' + new URLSearchParams(new FormData(form)));
    return false;
}

<html><body>
<h2>Conversion of a connection to metered: search</h2>
<form id="f" onsubmit="search(); return false">
Consumer number <input name="consumerCode"/> Applicant name <input name="applicantName"/> Mobile number <input name="mobileNumber"/>
<input type="submit" value="Search"/>
</form>
<table id="t" border="1"></table>
<script>
var base = '${pageContext.request.contextPath}/application/conversionofconnectiontype';
var answers = {0: 'already metered', 1: 'a conversion is in progress', 4: 'already converted', 5: 'the current demand is not of the previous quarter',
    6: 'no current demand, or its bills are not as required', 8: 'a title transfer is in progress', 9: 'the new connection is in progress'};
function search() {
    fetch(base, {method: 'POST', body: new URLSearchParams(new FormData(document.getElementById('f')))}).then(r => r.json())
        .then(j => document.getElementById('t').innerHTML = j.data.map(r => '<tr><td>' + r.consumerCode + '</td><td>' + r.applicantName
            + '</td><td>' + r.address + '</td><td>' + r.connectionType + '</td><td>' + r.connectionStatus + '</td><td><a href="' + base
            + '/viewdetails/' + r.consumerCode + '">View</a> <a href="#" onclick="check(\'' + r.consumerCode + '\'); return false">Convert</a></td></tr>').join(''));
}
function check(code) {
    fetch(base + '/checkConnectionType/' + code).then(r => r.text())
        .then(n => n == '2' ? location = base + '/newform/' + code : alert('Cannot be converted: ' + answers[n]));
}
</script>
</body></html>

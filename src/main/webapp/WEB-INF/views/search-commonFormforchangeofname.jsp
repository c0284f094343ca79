<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Title transfer: find the connection</h2>
<form id="f">
<label><input type="radio" name="kind" value="water" checked/>Water</label>
<label><input type="radio" name="kind" value="sewerage"/>Sewerage</label>
<label><input type="radio" name="kind" value="integrated"/>Water and sewerage</label><br/>
Consumer number <input name="consumerCode"/> Sewerage number <input name="sewerageConsumerCode"/>
Applicant <input name="applicantName"/> Mobile <input name="mobileNumber"/> <input type="submit" value="Search"/>
</form>
<table id="r"></table>
<script>
var b = '${pageContext.request.contextPath}/search/changeoftitlesearch/';
document.getElementById('f').onsubmit = function (e) {
    e.preventDefault();
    var p = new URLSearchParams(new FormData(this)), k = p.get('kind');
    p.set('isWaterChecked', k == 'water'); p.set('isSewerageChecked', k == 'sewerage');
    p.set('isIntegratedChecked', k == 'integrated');
    fetch(b, {method: 'POST', body: p}).then(function (r) { return r.json(); }).then(function (j) {
        document.getElementById('r').innerHTML = j.data.map(function (d) {
            var c = (d.consumerCode || d.shscNumber) + ',' + (k == 'integrated' ? d.sewerageIdentifier : '') + ',' + k;
            return '<tr><td>' + c + '</td><td>' + d.applicantName + '</td><td>' + d.address + '</td><td><a href="' + b
                + 'viewdetails/' + c + '">View</a> <a href="' + b + 'changeoftitle-newform/' + c + '">Apply</a></td></tr>';
        }).join('');
    });
};
</script>
</body></html>

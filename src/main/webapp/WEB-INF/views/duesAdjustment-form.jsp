<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Dues adjustment report</h2>
<form action="${pageContext.request.contextPath}/reports/duesadjustmentresult" method="get" onsubmit="return showRows(this);">
Consumer number <input name="consumerCode"/> From (dd-MM-yyyy) <input name="fromDate"/> To <input name="toDate"/>
<input type="submit" value="Search"/>
</form>
<script src="${pageContext.request.contextPath}/report-table.js"></script>
<table id="rows" border="1"></table>
</body></html>

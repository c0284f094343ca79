<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Demand report</h2>
<form action="${pageContext.request.contextPath}/report/demandReport/result" method="get" onsubmit="return showRows(this);">
Block <select name="block"><option value="">All</option><c:forEach items="${blocks}" var="b"><option value="${b.id}">${b.name}</option></c:forEach></select>
Locality <select name="locality"><option value="">All</option><c:forEach items="${revenueLocalities}" var="b"><option value="${b.id}">${b.name}</option></c:forEach></select>
Connection type <select name="connectionType"><option value="">All</option><c:forEach items="${ctypes}" var="t"><option value="${t.id}">${t.name}</option></c:forEach></select>
Usage type <select name="usagetype"><option value="">All</option><c:forEach items="${utypes}" var="t"><option value="${t.id}">${t.name}</option></c:forEach></select>
<br/>From (dd/MM/yyyy) <input name="fromDate"/> To <input name="toDate"/>
Status <select name="status"><option value="">All</option><option>ACTIVE</option><option>INACTIVE</option><option>INPROGRESS</option></select>
<input type="submit" value="Search"/>
</form>
<script src="${pageContext.request.contextPath}/report-table.js"></script>
<table id="rows" border="1"></table>
</body></html>

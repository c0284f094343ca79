<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Ageing report of applications pending with junior engineers</h2>
<table border="1">
<tr><th>Employee</th><th>Pending up to (days)</th><th>Count</th></tr>
<c:forEach items="${workflowPendingReport}" var="row">
<tr><td>${row.empName}</td><td>${row.pendingDays}</td><td>${row.pendingCount}</td></tr>
</c:forEach>
</table>
</body></html>

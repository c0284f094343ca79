<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Generate water demand</h2>
<p style="color:red">${errorMessage}</p>
<c:forEach items="${['consumer', 'batch']}" var="mode">
<form action="${pageContext.request.contextPath}/application/generatedemand" method="post">
<c:if test="${mode == 'consumer'}">Consumer number <input name="consumerNumber"/></c:if>
<c:if test="${mode == 'batch'}">Batch <select name="batchName"><c:forEach items="${batchNames}" var="b"><option>${b}</option></c:forEach></select></c:if>
Connection type <select name="connectionType"><c:if test="${mode == 'batch'}"><option value="">All</option></c:if><c:forEach items="${connectionTypes}" var="t"><option value="${t.id}">${t.name}</option></c:forEach></select>
Billing cycle <select name="billingCycle"><c:forEach items="${billingCycles}" var="i"><option ${i == currBillingCycle ? 'selected' : ''}>${i.description}</option></c:forEach></select>
<input type="submit" value="Generate for the ${mode}"/>
</form>
</c:forEach>
</body></html>

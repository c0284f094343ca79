<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<spring:eval expression="@environment.getProperty('collection.url')" var="collectionUrl"/>
<html><body>
<h2>Bill for the collection system</h2>
<form method="post" action="${collectionUrl}">
<textarea name="collectxml" rows="10" cols="100" readonly><c:out value="${collectxml}"/></textarea><br/>
<input type="submit" value="Pay"/>
</form>
</body></html>

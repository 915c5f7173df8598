# road: point count, then x y z per point
s3  30 0 -90  30 0 0  30 0 90
